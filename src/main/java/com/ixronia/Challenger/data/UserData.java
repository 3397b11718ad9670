/*
 * Singleton holding the user's profile in one DTWData object, stored as JSON in user file storage.
 * Remote replies and change payloads are merged into that object key by key. Each merge is written
 * back to storage and then passed to the registered listeners.
 */
package com.ixronia.Challenger.data;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.auth.AuthManager;

import java.util.ArrayList;

public class UserData {
	
	private static UserData s_instance = new UserData();
	private ArrayList<IUserInfoChangeListener> mDataChangeListener = new ArrayList<IUserInfoChangeListener>();
	
	private final DTWData.DTWObject		mUserData = DTWData.instance().newDataObject();
	
	public static UserData instance() { return s_instance; }
	
    /**
     * Until this runs, mUserData holds only what has been put into it since startup, not the saved
     * profile.
     */
    public void Init(){
    	_loadFromFile();
    }
    
    public DTWData.DTWObject GetUserInfo(){
    	return mUserData;
    }
    
    public void GetUserInfo(DTWData.IDTWDataListener listener){
    	_getRemoteUserData(listener);
    }
    
    public void UpdateUserInfo(){
    	_getRemoteUserData(null);
    }
    
    public void SetUserInfo(String key, Object value){
    	mUserData.put(key, value);
    }
    
    public void RefreshUserDataChange(){
    	_OnDataChanged();
    }
    
    /**
     * Sends the stored system-message version (default "0") and the stored BD_UID. On success the
     * reply is merged before the caller is answered, so the caller receives the merged object
     * rather than the raw reply. A reply carrying "sm" is shown, and its version is stored for the
     * next request.
     */
    private void _getRemoteUserData(final DTWData.IDTWDataListener listener){
		String smv = DTWData.instance().GetStrValue(DTWData.StorageType.AppData, "sysmessage_v", "0");
		String baidu_id = AppUtils.instance().loadSharedString("application_persist", "BD_UID", "0");
    	DTWData.instance().RemoteGet("get_user_info",
    								new DTWData.DTWParams("smv", smv, "bdid", baidu_id).toBundle(),
    								new DTWData.IDTWDataListener(){
							    		@Override
										public void docomplete(int code, DTWData.DTWObject data) {
											if (code == DTWData.SUCCESS){
												_SaveUserData(data);
												
												if (listener != null){
													listener.docomplete(code, mUserData);
												}
												
												if (data.hasKey("sm")){
													Challenger.showSysMsg(data.get("sm").getStrValue("msg"));
													DTWData.instance().Set(DTWData.StorageType.AppData, "sysmessage_v", data.get("sm").getStrValue("v"));
												}
											} else {
												// On failure the caller gets the failure code (Splash's
												// retry dialog), and listeners are still notified with the
												// cached data, if any.
												if (listener != null) listener.docomplete(code, data);
												if (mUserData.empty() == false){
													_OnDataChanged();
												}
											}
										}
								    });    	
    }
    
    public void RegUserInfoChangeListener(IUserInfoChangeListener listener){
    	// Registering the same listener twice is ignored, so each change reaches it once.
    	if (mDataChangeListener.indexOf(listener) < 0){
    		mDataChangeListener.add(listener);
    	}
    }
    
    public void UnRegUserInfoChangeListener(IUserInfoChangeListener listener){
    	mDataChangeListener.remove(listener);
    }
    
    public void ParseJsnObjectByChange(DTWData.DTWObject change){
    	_SaveUserData(change);
    }
    
    private void _OnDataChanged(){
    	if (mUserData.empty()==false){
    		// Each listener's exception is swallowed so later listeners still run; with no data,
    		// nobody is called.
    		for (IUserInfoChangeListener it : mDataChangeListener){
    			try{
    				it.onChange(mUserData);
    			}catch(Exception e){}
    		}
    	}
    }
    
    /**
     * Incoming keys overwrite existing ones and other keys are kept. An "e" value also sets level
     * and level_progress through GetUserLevel with false and true. openid is always refreshed. The
     * data is saved before listeners are notified, and an empty payload is saved without notifying
     * anyone.
     */
    private void _SaveUserData(DTWData.DTWObject data){
    	for (String _k : data.keys()){
    		mUserData.put(_k, data.get(_k));
    	}
    	if (data.hasKey("e")){
	    	mUserData.put("level", DTWData_ApiDataHlp.GetUserLevel(data.getStrValue("e"), false));
	    	mUserData.put("level_progress", DTWData_ApiDataHlp.GetUserLevel(data.getStrValue("e"), true));
    	}
    	mUserData.put("openid", AuthManager.instance().GetOpenid());
    	_saveToFile();
    	if (data.empty() == false){
    		_OnDataChanged();
    	}
    }
    
	/**
	 * Clearing first keeps only the stored JSON, with nothing left from earlier in-memory data.
	 */
	private void _loadFromFile(){
		String str = DTWData.instance().GetStrValue(DTWData.StorageType.UserFileData, "user_data", "");
		mUserData.clear();
		mUserData.fromJSONString(str);
	}
	
	private void _saveToFile(){
		DTWData.instance().Set(DTWData.StorageType.UserFileData, "user_data", mUserData.toJSONString());
	}
	
	public interface IUserInfoChangeListener{
		public void onChange(DTWData.DTWObject info);
	}
}
