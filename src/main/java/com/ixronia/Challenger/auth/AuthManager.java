/*
 * Wraps the Tencent open SDK in a single shared object that handles login, session restore,
 * logout, friend invites, challenges, asking for and sending gifts, brags, story posts and photo
 * uploads. setRoot must run first, because it supplies the activity and creates the SDK instance
 * that the login and social calls use. Login results are stored in the "application_persist"
 * shared preferences under qqToken, qqOpenid and expire. GetToken and GetOpenid fall back to these
 * stored values, and setLoginResult loads them back into the SDK before it starts a silent login
 * that refreshes them. Each social call wraps the caller's listener so that it logs a usage event
 * and then forwards the outcome.
 */
package com.ixronia.Challenger.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.pushservice.PushManager;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.game.LogInfo;
import com.ixronia.Challenger.game.SyncManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.IInviteFriendListener;
import com.ixronia.Challenger.util.ForceUpdateHander;
import com.ixronia.Challenger.util.TipManager;
import com.ixronia.ChallengerTX.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParserError")
public class AuthManager {
	
	public static final int PROGRESS = 0 ;
	public static final int REQUEST_PICK_PICTURE = 1001;
	public static final int REQUEST_UPLOAD_PIC = 1000;

	/**
	 * Created eagerly when the class loads, so instance() never returns null and every caller
	 * shares the same activity, SDK and dialog state.
	 */
	private static final AuthManager manager = new AuthManager();
	/**
	 * Set only by setRoot. Most methods that need a Context do nothing while this is null, but the
	 * login and SDK getters use mTencent directly and throw NullPointerException before init has
	 * run.
	 */
	private Activity mRootActivity = null;
	public String keysString = "";
	private Dialog mProgressDialog;
	private Tencent mTencent;
	/**
	 * Permission scope passed to every login request.
	 */
	private static final String SCOPE = "all";
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, so
	 * HideProgressDialog runs its UI work there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Guards setLoginResult so that at most one silent login is in flight. Each of the three
	 * callbacks clears it.
	 */
	private boolean sLoginning = false;
	
	private AuthManager() {
	}
	
	public static AuthManager instance() {
		return manager;
	}
	
	/**
	 * Caches the version name across calls. It stays null until an activity is available, so an
	 * early call returns the fallback without caching it, and a later call can still read the real
	 * version.
	 */
	static private String ret = null;
	public String getAppVersion() {
		if (ret == null)
		{
			if (mRootActivity!=null)
			{
				try {
					ret = mRootActivity.getPackageManager().getPackageInfo(mRootActivity.getPackageName(), 0).versionName;
				}
				catch (Exception e)
				{
					ret = "1.0.0.0";
				}
			}
		}
		if (ret==null) return "1.0.0.0";
		return ret;
	}
	
	/**
	 * Throws NumberFormatException for non-numeric input such as "" or "ok".
	 */
	public static boolean CheckAccessTokenInValid(String s) {
		int ret = Integer.parseInt(s);
		return CheckAccessTokenInValid(ret);
	}
	
	/**
	 * Returns true only for codes 1002 and 100015. Code 4 triggers Challenger.Refresh() and
	 * returns false, for example CheckAccessTokenInValid("4"). Code 777 starts a forced update and
	 * also returns false.
	 */
	public static boolean CheckAccessTokenInValid(int ret)
	{
		boolean bret = false;
		if (ret==4)
		{
			Challenger.Refresh();
		}
		else if (ret==777) { //版本不对
			ForceUpdateHander.instance().Update();
		}
		else if (ret==1002 || ret==100015) bret = true;
		return bret;
	}
	
	
	public void setRoot(Activity root){
		mRootActivity = root;
		init();
	}
	
	
	/**
	 * The SDK instance is created only once, and only after an activity is set, so calling setRoot
	 * again with a new activity keeps the first instance.
	 */
	public void init() {
		if (mRootActivity!=null && mTencent==null)
		{
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mRootActivity.getApplicationContext());
			LogInfo.instance().authLogInfo("腾讯SDK信息: " + mTencent.getSDKVersion());
		}
	}
	
	//login qq
	public void changeUser(Activity root, IUiListener listener) {
		mTencent.setAccessToken(null, null);
		mTencent.setOpenId(null);
		mTencent.login(root, SCOPE, listener);
	}

	public void DAU_login(Activity root, IUiListener listener) {
		mTencent.login(root, SCOPE, listener);
	}

	/**
	 * Stores a per-openid flag "1" in the persisted preferences. IsUserLoginBefore reads it back
	 * with "0" as the default, so an unknown openid reports false.
	 */
	public void TrackUserLogin(String openid){
		AppUtils.instance().saveSharedString("application_persist", "dtwloginmark_" + openid, "1");
	}

	public boolean IsUserLoginBefore(String openid){
		return AppUtils.instance().loadSharedString("application_persist", "dtwloginmark_" + openid, "0").equals("1");
	}
	
	/**
	 * Blank strings are written instead of removing the keys. GetToken, GetOpenid and
	 * setLoginResult all treat "" as absent, so this is enough to drop the stored session.
	 */
	public void Logout() {
		if(mRootActivity!=null){
			SyncManager.instance().OnLogout();
			AppUtils.instance().saveSharedString("application_persist", "qqToken", "");
			AppUtils.instance().saveSharedString("application_persist", "qqOpenid", "");
			AppUtils.instance().saveSharedString("application_persist", "expire", "");
			mTencent.logout(mRootActivity);
		}
	}
	
	/**
	 * Prefers the SDK's in-memory token and falls back to the stored one. The result is "" when
	 * neither exists.
	 */
	public String GetToken(){
		String sToken = mTencent.getAccessToken();
		if(sToken == null || sToken.length()<=0){
			sToken = AppUtils.instance().loadSharedString("application_persist", "qqToken", "");
		}
		return sToken;
	}
	
	public String GetOpenid(){
		String sOpenid = mTencent.getOpenId(); 
		if(sOpenid == null || sOpenid.length()<=0){
			sOpenid = AppUtils.instance().loadSharedString("application_persist", "qqOpenid", "");
		}
		return sOpenid;
	}
	
	/**
	 * Records only the current wall-clock time in milliseconds under lastLoginTime.
	 */
	private void saveExpiretime(int expiretime) {
		if(mRootActivity!=null){
			SharedPreferences settings = mRootActivity.getSharedPreferences("application_persist", Context.MODE_PRIVATE);
			long lcurrtime = System.currentTimeMillis();
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("lastLoginTime", lcurrtime);
			editor.commit();
		}
	}

	/**
	 * A non-numeric expiry such as "" parses to 0 instead of throwing, so the stored strings are
	 * always kept.
	 */
	public void saveLoginResult(String stoken, String sopenid, String sexpires){
		AppUtils.instance().saveSharedString("application_persist", "qqToken", stoken);
		AppUtils.instance().saveSharedString("application_persist", "qqOpenid", sopenid);
		AppUtils.instance().saveSharedString("application_persist", "expire", sexpires);
		int nExpires = 0;
		try{
			nExpires = Integer.parseInt(sexpires);
		}catch (NumberFormatException e) {
			nExpires = 0;
		}
		saveExpiretime(nExpires);
	}
	
	public void setJPushEnv(){
		if(mRootActivity!=null){
			List<String> tags = new ArrayList<String>();
			tags.add(AuthManager.instance().getAppVersion());
			PushManager.setTags(mRootActivity.getApplicationContext(), tags);
		}
	}
	
	public void setLoginResult(){
		String sToken = AppUtils.instance().loadSharedString("application_persist", "qqToken", "");
		String sOpenid = AppUtils.instance().loadSharedString("application_persist", "qqOpenid", "");
		String sExpire = AppUtils.instance().loadSharedString("application_persist", "expire", "");
		// The SDK token needs both the token and its expiry, so a stored token without an expiry
		// is not restored. The openid is restored on its own.
		if(!sToken.equals("")&&!sExpire.equals("")){
			mTencent.setAccessToken(sToken, sExpire);
		}
		if(!sOpenid.equals("")){
			mTencent.setOpenId(sOpenid);
		}
		if (sLoginning == false) {
			sLoginning = true;
			LogInfo.instance().authLogInfo("QQ_DAU_expire:"+sExpire+"_openid:"+sOpenid);
			// sLoginning has already been set above, so if no activity is set the flag stays true
			// and no callback clears it.
			if(mRootActivity!=null){
				DAU_login(mRootActivity, new IUiListener() {						
					@Override
					public void onError(UiError error) {
						sLoginning = false;
						if(error!=null && error.errorMessage!=null){
							LogInfo.instance().authLogError(error.errorMessage);
						}

					}	
					@Override
					public void onComplete(JSONObject response) {
						sLoginning = false;
						if(response!=null){
							// getString throws when a key is missing, so a response without any
							// one of the three fields is ignored entirely. The stored login is
							// kept.
							try {
								String sOpenid = response.getString("openid");
								String saccess_token = response.getString("access_token");
								String sExpire = response.getString("expires_in");
								// Persists first, then updates the SDK, so a restart after this
								// point restores the new token from preferences.
								if(sOpenid.length()>0 && saccess_token.length()>0 && sExpire.length()>0){
									LogInfo.instance().authLogInfo("QQ_DAU_change_expire:"+sExpire+"_openid:"+sOpenid);		
									saveLoginResult(saccess_token, sOpenid, sExpire);
									mTencent.setAccessToken(saccess_token, sExpire);
									mTencent.setOpenId(sOpenid);
								}
							} catch (Exception e) {
							}
						}
					}					
					@Override
					public void onCancel() {
						sLoginning = false;
						LogInfo.instance().authLogInfo("QQ_DAU_cancel");
					}
				});
			}
		}
	}
	
	/**
	 * Passes activity results through to the SDK and returns whether it consumed them.
	 */
	public Boolean onActivityResult(int requestCode, int resultCode, Intent data){
		return mTencent.onActivityResult(requestCode, resultCode, data);
	}
	
	public void  InViteFriend(final Activity root, final IInviteFriendListener listener) {
		LogInfo.instance().uilogInfo("InViteFriend");
		Bundle params = new Bundle();
		params.putString("picurl", "http://cdn.example/image/dtw.png");
		params.putString("desc", root.getString(R.string.invite_friend_content));
		params.putString("act", "进入应用");
		// The listener receives null on error or cancel. On completion it receives a list, which
		// is empty when ret is not 0 or the JSON cannot be parsed, so callers can tell a finished
		// but empty invite from an aborted one.
		mTencent.invite(root, params, new IUiListener() {
			@Override
			public void onError(UiError error) {
				UsageLog.instance().sendMessage("qqinvite_error");
				if(listener!=null) listener.doComplete(null);
				LogInfo.instance().uilogError(error.errorMessage+error.errorCode+error.errorDetail);
			}

			@Override
			public void onComplete(JSONObject response) {
				LogInfo.instance().uilogInfo(response.toString());
				ArrayList<String> list = new ArrayList<String>();
				try {
					// ret 0 means success. Any other value shows the server's msg text as a tip
					// and still reports completion.
					if(response.getInt("ret")==0){
						JSONArray jsondataArray = response.getJSONArray("invited_openids");
						int nSize = jsondataArray.length();
						for(int i=0; i<nSize; ++i){
							list.add(jsondataArray.getString(i));
						}
					}else{
						TipManager.instance().Show(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				UsageLog.instance().sendMessage("qqinvite_done");
				if(listener!=null){
					listener.doComplete(list);
				}
			}

			@Override
			public void onCancel() {
				UsageLog.instance().sendMessage("qqinvite_cancel");
				if(listener!=null){
					listener.doComplete(null);
				}
			}
		});
	}
	
	/**
	 * A session counts as ready only if the SDK's session is valid and it has an openid. When it
	 * is not ready, a tip is shown and false is returned.
	 */
	public boolean ready(){
		boolean bReady = mTencent.isSessionValid() && mTencent.getOpenId() != null;
		if(!bReady){
			TipManager.instance().Show("未登录状态，调用qqsdk失败!");
		}
		return bReady;
	}
	
	/**
	 * The upload callbacks may arrive off the UI thread, so the tip and the dismissal are posted
	 * through mHandler.
	 */
	public void HideProgressDialog(final String content){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				TipManager.instance().Show(content);
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}});
	}
	
	//挑战好友
	public void SendChallenge(String msg, String image, String receiver, final IUiListener lstnr){
		if(mRootActivity!=null){
			Bundle b = new Bundle();
			b.putString("receiver", receiver);
	        b.putString("msg", msg);
	        b.putString("img", image);
	        b.putString("source", URLEncoder.encode(""));
			mTencent.challenge(mRootActivity, b, new IUiListener() {			
				@Override
				public void onError(UiError error) {
					UsageLog.instance().sendMessage("SendChallenge_error");
					LogInfo.instance().uilogError(error.errorMessage+error.errorCode+error.errorDetail);
					if(lstnr!=null){
						lstnr.onError(error);
					}
				}				
				@Override
				public void onComplete(JSONObject response) {
					UsageLog.instance().sendMessage("SendChallenge_done");
			        LogInfo.instance().uilogInfo(response.toString());
			        if(lstnr!=null){
			        	lstnr.onComplete(response);
			        }
				}				
				@Override
				public void onCancel() {
					UsageLog.instance().sendMessage("SendChallenge_cancel");
					if(lstnr!=null){
			        	lstnr.onCancel();
			        }
				}
			});
		}
	}
	
	//向好友索要礼物
	public void ASkGift(String msg, String title, int type, String receiver, final IUiListener lstnr){
		if(mRootActivity!=null){
			Bundle b = new Bundle();
			b.putString("receiver", receiver);
	        b.putString("title", title);
	        b.putString("msg", msg);
	        b.putString("img", "http://cdn.example/image/gift.png");
	        b.putString("source", URLEncoder.encode(String.format("{\"o\"=%s, \"r\"=%s, \"s\"=0, \"n\"=%s, \"t\"=%d}", GetOpenid(), receiver, UserData.instance().GetUserInfo().getStrValue("n"), type)));
			mTencent.ask(mRootActivity, b, new IUiListener() {			
				@Override
				public void onError(UiError error) {
					UsageLog.instance().sendMessage("ASkGift_error");
					LogInfo.instance().uilogError(error.errorMessage+error.errorCode+error.errorDetail);
					if(lstnr!=null){
						lstnr.onError(error);
					}
				}				
				@Override
				public void onComplete(JSONObject response) {
					UsageLog.instance().sendMessage("ASkGift_done");
			        LogInfo.instance().uilogInfo(response.toString());
			        if(lstnr!=null){
			        	lstnr.onComplete(response);
			        }
				}				
				@Override
				public void onCancel() {
					UsageLog.instance().sendMessage("ASkGift_cancel");
					if(lstnr!=null){
			        	lstnr.onCancel();
			        }
				}
			});
		}
	}
	
	//赠送好友
	public void SendGift(String msg, String title, int type, String receiver, final IUiListener lstnr){
		if(mRootActivity!=null){
			Bundle b = new Bundle();
			b.putString("receiver", receiver);
	        b.putString("title", title);
	        b.putString("msg", msg);
	        b.putString("img", "http://cdn.example/image/gift.png");
	        b.putString("source", URLEncoder.encode(String.format("{\"o\"=%s, \"r\"=%s, \"s\"=1, \"n\"=%s, \"t\"=%d}", GetOpenid(), receiver, UserData.instance().GetUserInfo().getStrValue("n"), type)));
			mTencent.gift(mRootActivity, b, new IUiListener() {			
				@Override
				public void onError(UiError error) {
					UsageLog.instance().sendMessage("SendGift_error");
					LogInfo.instance().uilogError(error.errorMessage+error.errorCode+error.errorDetail);
					if(lstnr!=null){
						lstnr.onError(error);
					}
				}				
				@Override
				public void onComplete(JSONObject response) {
					UsageLog.instance().sendMessage("SendGift_done");
			        LogInfo.instance().uilogInfo(response.toString());
			        if(lstnr!=null){
			        	lstnr.onComplete(response);
			        }
				}				
				@Override
				public void onCancel() {
					UsageLog.instance().sendMessage("SendGift_cancel");
					if(lstnr!=null){
			        	lstnr.onCancel();
			        }
				}
			});
		}
	}
	
	//炫耀成就
	public void SendBrag(String msg, String image, String receiver, final IUiListener lstnr){
		if(mRootActivity!=null){	
			Bundle b = new Bundle();
			b.putString("receiver", receiver);
	        b.putString("msg", msg);
	        b.putString("img", image);
	        b.putString("source", URLEncoder.encode(""));
			mTencent.brag(mRootActivity, b, new IUiListener() {			
				@Override
				public void onError(UiError error) {
					UsageLog.instance().sendMessage("SendBrag_error");
					LogInfo.instance().uilogError(error.errorMessage+error.errorCode+error.errorDetail);
					if(lstnr!=null){
						lstnr.onError(error);
					}
				}				
				@Override
				public void onComplete(JSONObject response) {
					UsageLog.instance().sendMessage("SendBrag_done");
			        LogInfo.instance().uilogInfo(response.toString());
			        if(lstnr!=null){
			        	lstnr.onComplete(response);
			        }
				}				
				@Override
				public void onCancel() {
					UsageLog.instance().sendMessage("SendBrag_cancel");
					if(lstnr!=null){
			        	lstnr.onCancel();
			        }
				}
			});
		}
	}
	
	/**
	 * Does nothing unless ready() passes, so an unauthenticated call only shows the tip.
	 */
	public void doUploadPic(Uri uri, Activity root){
		if(ready()){
			Bundle params = new Bundle();
			byte[] buff = null;
			try {
				// The file is read through mRootActivity's content resolver, not root's, into
				// memory in 1024-byte chunks. If reading fails, buff stays null and the request is
				// still sent.
				InputStream is = mRootActivity.getContentResolver().openInputStream(uri);
				ByteArrayOutputStream outSteam = new ByteArrayOutputStream(); 
				byte[] buffer = new byte[1024]; 
				int len = 0; 
				while((len=is.read(buffer))!=-1){ 
					outSteam .write(buffer, 0, len); 
				} 
				outSteam .close(); 
				is.close(); 
				buff = outSteam .toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			params.putByteArray("picture", buff);
			params.putString("photodesc", "QQ登陆SDK：UploadPic测试" + new Date());
			params.putString("title", "QQ登陆SDK：UploadPic测试" + System.currentTimeMillis() + ".png");
			params.putString("x", "0-360");
			params.putString("y", "0-360");
			// Success and most failure callbacks close the dialog through HideProgressDialog with
			// a tip. The HTTP-status and network-unavailable callbacks do nothing.
			mTencent.requestAsync("photo/upload_pic", params, "POST", new IRequestListener() {
				@Override
				public void onComplete(JSONObject response, Object state) {
					HideProgressDialog("图片上传QQ空间成功！");
				}
				
				@Override
				public void onIOException(IOException e, Object state) {HideProgressDialog(e.toString());}

				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {HideProgressDialog(e.toString());}
				
				@Override
				public void onJSONException(JSONException e, Object state) {HideProgressDialog(e.toString());}

				@Override
				public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {HideProgressDialog(e.toString());}

				@Override
				public void onSocketTimeoutException(SocketTimeoutException e, Object state) {HideProgressDialog(e.toString());}

				@Override
				public void onUnknowException(Exception e, Object state) {HideProgressDialog(e.toString());}

				@Override
				public void onHttpStatusException(HttpStatusException e, Object state) {}

				@Override
				public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {}
			}, null);
			mProgressDialog = new ProgressDialog(root);
			mProgressDialog.show();
		}
	}
	
	/**
	 * count starts at 2 for the two fixed entries that always come first. Each non-empty receiver
	 * is appended in argument order. For example, ("a", null, "", "b") gives length 4: the two
	 * fixed entries, then "a", then "b".
	 */
	private String[] GetReceiveArray(String receiver1, String receiver2, String receiver3, String receiver4){
		int count = 2;
		if(receiver1!=null&&receiver1.length()>0) ++count;
		if(receiver2!=null&&receiver2.length()>0) ++count;
		if(receiver3!=null&&receiver3.length()>0) ++count;
		if(receiver4!=null&&receiver4.length()>0) ++count;
		String[] arrreceiver = new String[count];
		int k = 0;
		arrreceiver[k++] = "121345674896845AGHIHOGVJOASJ";
		arrreceiver[k++] = "GISFHOPGJOEJUGO4513587422";
		if(receiver1!=null&&receiver1.length()>0){
			arrreceiver[k++] = receiver1;
		}
		if(receiver2!=null&&receiver2.length()>0){
			arrreceiver[k++] = receiver2;
		}
		if(receiver3!=null&&receiver3.length()>0){
			arrreceiver[k++] = receiver3;
		}
		if(receiver4!=null&&receiver4.length()>0){
			arrreceiver[k++] = receiver4;
		}
		return arrreceiver;
	}
	
	/**
	 * Only non-empty optional fields are put into the bundle, so the SDK sees them as absent
	 * instead of blank. The receiver array always holds at least the two fixed entries from
	 * GetReceiveArray.
	 */
	public void SendQzone(String title, String comment, String image, String summary, String act,
			String receiver1, String receiver2, String receiver3, String receiver4, final IUiListener lstnr){
		LogInfo.instance().uilogInfo("SendQzone");
		if (mRootActivity != null) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError error) {
					UsageLog.instance().sendMessage("sendqzone_error");
					LogInfo.instance().uilogError(error.errorMessage+error.errorCode+error.errorDetail);
					if(lstnr!=null){
						lstnr.onError(error);
					}
				}

				@Override
				public void onComplete(JSONObject response) {
					UsageLog.instance().sendMessage("sendqzone_done");
					LogInfo.instance().uilogInfo(response.toString());
					if(lstnr!=null){
			        	lstnr.onComplete(response);
			        }
				}

				@Override
				public void onCancel() {
					UsageLog.instance().sendMessage("sendqzone_cancel");
					if(lstnr!=null){
			        	lstnr.onCancel();
			        }
				}
			};
			Bundle params = new Bundle();
			if(title!=null && title.length()>0) params.putString("title", title);
			if(comment!=null && comment.length()>0) params.putString("description", comment);
			if(image!=null && image.length()>0) params.putString("pics", image);
			if(summary!=null && summary.length()>0) params.putString("summary", summary);
			if(act!=null && act.length()>0) params.putString("act", act);
			params.putStringArray("receiver", GetReceiveArray(receiver1, receiver2, receiver3, receiver4));
			mTencent.story(mRootActivity, params, listener);
		}
		
	}
}
