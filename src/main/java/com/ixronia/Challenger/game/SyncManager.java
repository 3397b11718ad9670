/*
 * Keeps the player's per-quiz progress and user counters in one local object, queues each new
 * result for upload, and persists both under the SyncManager key of user file storage.
 * SaveExamData and SyncAll both go through _Sync, which merges into local data, queues the record,
 * starts _RemoteCall unless an upload is running, and saves. _RemoteCall chains itself until the
 * queue is empty, and m_syncing keeps two uploads from overlapping. CheckDataPrepare waits on
 * m_firstDataState, which only the SyncAll listener sets.
 */
package com.ixronia.Challenger.game;

import android.os.Handler;

import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTWData.DTWObject;
import com.ixronia.Challenger.data.DTWData.DTWParams;
import com.ixronia.Challenger.data.DTWData.IDTWDataListener;

import java.util.ArrayList;
import java.util.Date;

public class SyncManager {
	private static final SyncManager manager = new SyncManager();
	public static SyncManager instance(){
		return manager;
	}
	
	//local data
	private DTWObject m_dataLocal=DTWData.instance().newDataObject();
	
	//need upload to server
	private DTWObject m_dataNeedUpload=DTWData.instance().newDataObject();
	
	//是否正在上传中
	private boolean m_syncing = false;
	
	//获取用户数据的返回值
	private int m_firstDataState=0;
	
	
	public SyncManager(){
		_loadFromFile();
	}
	
	/**
	 * Re-adds the user entry after clearing because GetUserData and the sync callback read it
	 * without checking.
	 */
	public void OnLogout(){
		m_dataLocal.clear();
		m_dataNeedUpload.clear();
		if (m_dataLocal.hasKey("user")==false)
			m_dataLocal.put("user");
	}
	
	public DTWObject GetUserData(){
		return m_dataLocal.get("user");
	}
	
	public void CheckDataPrepare(final IDTWDataListener lisenter){
		// The user key is always present, so at most one key means no quiz data yet; unless the
		// first sync succeeded (state 1), a full sync starts if none is running.
		if ((m_dataLocal.keys().size()<=1)&&(m_firstDataState!=1)){
			if (m_syncing==false) SyncAll();
			// The Handler is bound to the calling thread's Looper, so the result is posted back to
			// that thread.
			final Handler _Handler=new Handler();
			DTWData.instance().AsyncCall(new IDTWDataListener(){
				@Override
				public void docomplete(int c,DTWObject data) {
					//wait off the UI thread until the first sync has finished
					while (m_firstDataState==0)
						try {Thread.sleep(100);} catch (Exception e) {}
					_Handler.post(new Runnable(){
						public void run() {
							// Passes 1 after a successful first sync or -1 after a failed one,
							// with null data.
							lisenter.docomplete(m_firstDataState, null);
						}
					});
				}
			});
		}else{
			lisenter.docomplete(1, null);
		}
	}
	
	public DTWObject GetExamData(String cid){
		return m_dataLocal.get(cid);
	}
	/**
	 * 保存一个测验的数据
	 */
	public DTWObject SaveExamData(DTWObject one){
		// Returns the whole local object, not only the merged record.
		DTWObject ret = _Sync(one,null);
		return ret;
	}
    
	/**
	 * 同步全部数据
	 */
	public void SyncAll(){
		// This listener runs only if _RemoteCall starts here; if an upload is already running,
		// _UploadSync drops it and m_firstDataState keeps its value.
		_Sync(null, new IDTWDataListener(){
			@Override
			public void docomplete(int c,DTWObject data) {
				if (c==DTWData.SUCCESS){
					m_firstDataState=1;
				}else{
					m_firstDataState=-1;
				}
			}
		});
	}
	
	
	private DTWObject _Sync(DTWObject one,IDTWDataListener lisenter){
		if ((one!=null)&&(!one.empty())){
			_MergeLocalData(one);
		}
		_UploadSync(one, lisenter);
		_saveToFile();
		return m_dataLocal;
	}
	
	/**
	 * 将一个数据合并到本地
	 */
	private void _MergeLocalData(DTWObject one){
		// Keeps the record with the higher s for each cid: stored 80 against new 60 keeps 80, new
		// 90 replaces it, and an equal s keeps the stored one.
		String cid=one.getStrValue("cid"); 
		if (!m_dataLocal.hasKey(cid))
			m_dataLocal.put(cid,one);
		else if (one.getIntValue("s")>(m_dataLocal.get(cid)).getIntValue("s"))
			m_dataLocal.put(cid,one); 
	}

	/**
	 * 提交到服务器
	 */
	private void _UploadSync(DTWObject one,IDTWDataListener lisenter){
		if (m_dataNeedUpload.hasKey("progress")==false)
			m_dataNeedUpload.put("progress");
		if ((one!=null)&&(one.empty()==false))
			m_dataNeedUpload.get("progress").put(Long.toString(new Date().getTime()), one);
		if (m_syncing==false)
			_RemoteCall(lisenter);
	}
	
	private void _RemoteCall(final IDTWDataListener lisenter){
		m_syncing=true;
		// ids snapshots the keys sent now, so records queued while the request is in flight
		// survive the removal on success.
		final ArrayList<String> ids = new ArrayList<String>();
		final ArrayList<DTWObject> inc = new ArrayList<DTWObject>();
		for(String k:m_dataNeedUpload.get("progress").keys()){
			ids.add(k);
			inc.add(m_dataNeedUpload.get("progress").get(k));
		}
		DTWObject d = DTWData.instance().newDataObject();
		d.put("progress",inc);
		// Sends the last server-issued ts, or "1" before any has been stored.
		d.put("ts",m_dataNeedUpload.getStrValue("ts","1"));
		DTWData.instance().RemoteGetStory("sync_user_progress",new DTWParams("post",d.toJSONString()).toBundle(),"",new IDTWDataListener(){
			@Override
			public void docomplete(int c,DTWObject data) {
				if (c==DTWData.SUCCESS){
					for(String it: ids) m_dataNeedUpload.get("progress").remove(it);
					// Server records overwrite local ones by cid without the s comparison of
					// _MergeLocalData.
					for(DTWObject it:data.getArrayListValue("progress"))m_dataLocal.put(it.getStrValue("cid"),(it));
					if(data.hasKey("user")){
						DTWObject user=data.get("user");
						m_dataLocal.get("user").put("today_playtimes", Integer.valueOf(user.getIntValue("today_playtimes")));
						if(user.hasKey("p_finger"))m_dataLocal.get("user").put("p_finger",Integer.valueOf(user.getIntValue("p_finger")));
						if(user.hasKey("p_eraser"))m_dataLocal.get("user").put("p_eraser",Integer.valueOf(user.getIntValue("p_eraser")));
					}
					if(data.hasKey("ts"))m_dataNeedUpload.put("ts",data.getStrValue("ts"));
					// Records queued during this round trigger another upload with no listener,
					// and m_syncing stays true until the queue drains.
					if (m_dataNeedUpload.get("progress").keys().size()>0)
						_RemoteCall(null);
					else
						m_syncing=false;
					_saveToFile();
				}else{
					// On failure the queue is kept, and the records go out with the next
					// _UploadSync.
					m_syncing=false;
				}
				if (lisenter!=null) lisenter.docomplete(c,data);
			}
		});
	}
	
	private void _loadFromFile(){
		DTWObject obj = DTWData.instance().newDataObject();
		obj.fromJSONString(DTWData.instance().GetStrValue(DTWData.StorageType.UserFileData, "SyncManager", ""));
		if(obj.hasKey("local")) m_dataLocal=obj.get("local");
		if(obj.hasKey("need_upload")) m_dataNeedUpload=obj.get("need_upload");
		if (m_dataLocal.hasKey("user")==false)
			m_dataLocal.put("user");
	}
	
	private void _saveToFile(){
		String uid=AuthManager.instance().GetOpenid();
		// Nothing is written while the openid is empty, so changes made then live only in memory.
		if (uid.length()>0){
			DTWObject obj = DTWData.instance().newDataObject();
			obj.put("local", m_dataLocal);
			obj.put("need_upload", m_dataNeedUpload);
			DTWData.instance().Set(DTWData.StorageType.UserFileData, "SyncManager", obj.toJSONString());
		}
	}
}
