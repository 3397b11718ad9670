/*
 * Uploads a file in two steps: a pooled request to the upload.php API returns an action, token,
 * url and file id, and an upload handler then sends the file. UploadFile records the listener in
 * mlList, runs the request on the executor and posts the reply to mHandler, where it is parsed and
 * passed to DoUpload, or the listener gets OnError. CancelUpload removes the listener from mlList,
 * so a reply that arrives later is dropped silently, and it also asks the upload handler to cancel
 * that listener's transfer.
 */
package com.ixronia.Challenger.thread;

import android.os.Bundle;
import android.os.Handler;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.Controller.BaseUploadFileHander;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.Challenger.game.LogInfo;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.IUploadFileHander;
import com.ixronia.Challenger.type.IUploadUIListener;
import com.ixronia.Challenger.util.ConnectionUtil;
import com.ixronia.Challenger.util.JSONUtil;
import com.ixronia.Challenger.util.TipManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends PoolTask {
	private ArrayList<IUploadUIListener> mlList = new ArrayList<IUploadUIListener>();
	/**
	 * Bound to the thread that constructs UploadTask; reply parsing and all listener callbacks
	 * from UploadFile run there.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Created on first use and shared by every upload and cancel.
	 */
	private IUploadFileHander mUploadHander = null;
	public UploadTask(ExecutorService sev)
	{
		super(sev);	
	}
	 
	public class ReqestUploadInfo {
		public String action;
		public String param;
		public String token;
		public String url;
	}
	
	private void DoUpload(String sUrl, ReqestUploadInfo info, IUploadUIListener uploadUIListener) 
	{
		// All four fields must be non-null; otherwise the listener gets "requestupload failed".
		if(info.action != null && info.token != null
				&& info.url != null && info.param != null){
			if (mUploadHander == null)
				mUploadHander = new BaseUploadFileHander();
			
			mUploadHander.Upload(info.url, info.token, info.action, info.param, sUrl, uploadUIListener);
		}
		else{
			uploadUIListener.OnError("requestupload failed");
		}
	}
	
	/**
	 * Returns null unless "c" is "1"; a code that CheckAccessTokenInValid flags is also logged and
	 * triggers Challenger.Logout. A malformed reply throws JSONException. On success, param is
	 * "d=" plus a JSON object with the new fid and fid_old; for example, a null fileid gives
	 * fid_old "".
	 */
	private ReqestUploadInfo getReqestUploadInfo(String sRetString, String fileid) throws JSONException {
		LogInfo.instance().uilogInfo("getReqestUploadInfo:" + sRetString);
		ReqestUploadInfo Info = null;
		JSONObject json = new JSONObject(sRetString);
		String code = JSONUtil.GetJSONString(json, "c");
        
		if(code.equals("1")) {
			Info=new ReqestUploadInfo();
				
			JSONObject jsndata = JSONUtil.GetJSONObject(json, "d");
				
			Info.action = JSONUtil.GetJSONString(jsndata, "action");
			Info.token = JSONUtil.GetJSONString(jsndata, "upload_token");
			Info.url = JSONUtil.GetJSONString(jsndata, "url");
				
			String fid =  JSONUtil.GetJSONString(jsndata,  "fid");
			JSONObject obj = new JSONObject();  
			obj.put("fid", fid);  
			obj.put("fid_old", fileid==null? "":fileid);	        	            
		    Info.param = "d="+obj.toString(); 
		} else{
			if(AuthManager.CheckAccessTokenInValid(code))
			{
				UsageLog.instance().sendMessage("UploadTask_Need_Logout", String.valueOf(code));
				Challenger.Logout();
			}
		 }  
         return Info;
	}

	public IUploadUIListener UploadFile(
			final String filePath, 
            final String fileId, 
            final String Type, 
            final IUploadUIListener uploadUIListener) 
	{
		// Registering before the request lets CancelUpload remove the listener while the reply is
		// still pending.
		mlList.add(uploadUIListener);
		
		// Without an executor, the runnable is dropped, the listener stays in mlList and is never
		// called.
		poolSubmit(new Runnable() {
    		public void run() {
    			// Stays empty if the request throws; parsing an empty string then fails, which
    			// ends in OnError.
    			String mRetString = "";
    			
    			try {
    				Bundle dataparams = new Bundle();
    				dataparams.putString("openid", AuthManager.instance().GetOpenid());
    				dataparams.putString("openkey", AuthManager.instance().GetToken());
    				dataparams.putString("pf", "mobile");
    				dataparams.putString("v", AuthManager.instance().getAppVersion());
    		        dataparams.putString("av", "1");
    				dataparams.putString("type", Type);
    			
    				ConnectionUtil wt = new ConnectionUtil();
    				mRetString = wt.openUrl(Constant.GetApiUrl("upload.php?"), dataparams, 10, 3, AppUtils.instance().needEncryptNetworkConnection());
    			} catch (Exception e1) {

    			}

    			final String response = mRetString;	    			
    			mHandler.post(new Runnable() {
    				public void run() {
    					ReqestUploadInfo data = null;
    					
    					try
			            {
    						// A missing listener means the upload was cancelled, so nothing is
    						// reported.
    						if( mlList.indexOf(uploadUIListener) < 0 )
    							return;
    						
    						mlList.remove(uploadUIListener);
    						
    						data = getReqestUploadInfo(response, fileId);
			            } catch (JSONException e) {
			            	TipManager.instance().Show("UploadFile---------------------------->[数据解析错误]");
			            	e.printStackTrace();
			            }
			    		
			    		if(data != null)
			    			DoUpload(filePath, data, uploadUIListener);
			    		else
			    			uploadUIListener.OnError("requestupload failed");    				
    				}
    			});
    			
    		}
    	});
		
		// The same listener is returned so the caller can pass it to CancelUpload.
		return uploadUIListener;
	}
	
	public void CancelUpload(IUploadUIListener uploadUIListener)
	{
		// Removing the listener first makes any pending reply return without a callback.
		mlList.remove(uploadUIListener);
		if (mUploadHander == null)
			mUploadHander = new BaseUploadFileHander();
		
		mUploadHander.CancelUpload(uploadUIListener);
	}
}
