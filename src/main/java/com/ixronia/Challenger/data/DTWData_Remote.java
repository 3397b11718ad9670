/*
 * Builds API URLs and runs HTTP requests on a shared pool of eight threads. Each CallBack receives
 * the response string and the elapsed milliseconds. ApiGet picks the URL form from ApiType, then
 * _network_call makes the request off the caller's thread. Unless the callback's policy bits say
 * otherwise, it adds auth, version and timestamp parameters. The auth and version fields are
 * static, so any constructor or SetAuthInfo call replaces them for all instances.
 */
package com.ixronia.Challenger.data;

import android.os.Bundle;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.Challenger.util.ConnectionUtil;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DTWData_Remote {

	/**
	 * Subclasses override docomplete, and mCallPolicy is a bit mask of DTWData CallPolicy flags
	 * that _network_call tests.
	 */
	public static class CallBack {
		public CallBack() {
			mCallPolicy = 0;
		}
		public CallBack(int policys) {
			mCallPolicy = policys;
		}
		public void docomplete(String strRet, long use_time_ms) {
			
		}
		
		public int		mCallPolicy;
	}
	
	public void SetAuthInfo(String strOpenId, String strOpenKey, String strPf) {
		m_OpenId = strOpenId;
		m_OpenKey = strOpenKey;
		m_Pf = strPf;
	}
	
	public void SetClientVersion(String strVer) {
		m_ClientVer = strVer;
	}
	
	public void AsyncCall(final DTWData.IDTWDataListener callBack) {
		m_ExecService.submit(new Runnable() {
			public void run() {
				// Runs the listener on a pool thread with the fixed arguments 1 and null, and does
				// no network work.
				callBack.docomplete(1, null);
			}
		});
	}
	
	public void ApiGet(DTWData.ApiType apiType, String action, Bundle params, String postData, CallBack callBack) {
		String url;
		if (apiType == DTWData.ApiType.RawUrl) {
			url = action;
		}
		else if (apiType == DTWData.ApiType.Story) {
			url = Constant.GetUrlRoot() + "/story/api/?_func=" + action;
		}
		else if (apiType == DTWData.ApiType.New) {
			url = Constant.GetUrlRoot() + "/api/?_func=" + action;
		}
		else {
			// This is the default form, so action "login" gives root + "/api/login.php".
			url = Constant.GetUrlRoot() + "/api/" + action + ".php";
		}
		
		_network_call(url, params, postData, callBack);
	}

	private void _network_call(final String url, final Bundle params, final String postData, final CallBack callBack) {
		m_ExecService.submit(new Runnable() {
			public void run() {
				long _stat_ts =  (new Date()).getTime();
				
				String strRet = "";
				try {
					ConnectionUtil ut = new ConnectionUtil();
					// A null params gets a fresh Bundle so _prepareCall has something to fill,
					// while a caller's Bundle is changed in place.
					Bundle dataparams = (params==null?(new Bundle()):params);
					String _url = ((callBack.mCallPolicy&DTWData.CallPolicy_NoPublicParam)>0?url:_prepareCall(url, dataparams));
					boolean bNoEncrypt = ((callBack.mCallPolicy&DTWData.CallPolicy_NoEncrypt)>0);
					// Non-empty postData selects POST, and postData must not be null.
					if (postData.length() > 0) {
						strRet = ut.post(_url, dataparams, postData, 10.0, 2.0);
					}
					else {
						// GET encryption follows the app-wide setting unless the NoEncrypt bit is
						// set.
						strRet = ut.openUrl(_url, dataparams, 10, 2, (bNoEncrypt?false:AppUtils.instance().needEncryptNetworkConnection()));
					}
				}
				catch (Exception e) {
				}
				// This also runs when the request throws, with an empty string, and the time
				// covers the whole attempt.
				callBack.docomplete(strRet, (new Date()).getTime() - _stat_ts);
			}
		});
	}
	
	// Adds the common auth/version parameters and returns the url ready for appending them
	private String _prepareCall(String url, Bundle dataparams) {
		dataparams.putString("openid", m_OpenId);
		dataparams.putString("openkey", m_OpenKey);
		dataparams.putString("pf", m_Pf);
		dataparams.putString("v", m_ClientVer);
		dataparams.putString("av", m_ApiVer);
		dataparams.putLong("_ts", (new Date()).getTime());
		// "x/api/?_func=a" gets "&", and "x/api/a.php" gets "?".
		return (url.lastIndexOf('?')==-1?(url+"?"):(url+"&"));
	}
	
	public DTWData_Remote() {
		SetAuthInfo(AuthManager.instance().GetOpenid(), AuthManager.instance().GetToken(), "mobile");
		SetClientVersion(AuthManager.instance().getAppVersion());
		m_ApiVer = "1";
	}
	
	private static String	m_OpenId;
	private static String	m_OpenKey;
	private static String	m_Pf;
	private static String	m_ClientVer;
	private static String	m_ApiVer;
	/**
	 * All instances share these eight threads, and requests beyond that wait in the queue.
	 */
	private static ExecutorService m_ExecService = Executors.newFixedThreadPool(8);
}
