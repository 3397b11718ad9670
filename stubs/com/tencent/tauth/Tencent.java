// Stand-in for the QQ open SDK's Tencent class: sign-in and the QQ social screens, answered without QQ.
// login() answers with the session already set, else with the developer settings (system properties
// qq.openid, qq.access_token, qq.expires_in), else with onError. invite() answers with the openids in
// the setting qq.invite_openids (comma separated), or onCancel when it is not set. The other social
// calls answer {"ret":0}, as QQ's screen does once the user confirms. Every answer is posted to the main
// looper, exactly once per call. No key or token is built in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private final String mAppId;
	private final Context mContext;
	private String mAccessToken;
	private String mExpiresIn;
	private String mOpenId;

	private Tencent(String appId, Context context) {
		mAppId = appId;
		mContext = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/**
	 * Answers a fixed label, while the QQ SDK answers the version string of the SDK itself.
	 */
	public String getSDKVersion() {
		return "stand-in";
	}

	public void setAccessToken(String token, String expiresIn) {
		mAccessToken = token;
		mExpiresIn = expiresIn;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public boolean isSessionValid() {
		return notEmpty(mAccessToken) && notEmpty(mOpenId);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		if (!isSessionValid()) {
			String openId = setting("qq.openid");
			String token = setting("qq.access_token");
			String expiresIn = setting("qq.expires_in");
			if (openId != null && token != null && expiresIn != null) {
				setAccessToken(token, expiresIn);
				setOpenId(openId);
			}
		}
		if (isSessionValid()) {
			JSONObject response = new JSONObject();
			try {
				response.put("ret", 0);
				response.put("openid", mOpenId);
				response.put("access_token", mAccessToken);
				response.put("expires_in", mExpiresIn != null ? mExpiresIn : "");
			} catch (JSONException e) {
				// string values cannot fail
			}
			complete(listener, response);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onError(new UiError(-1, "QQ sign-in unavailable in this build", null));
					}
				}
			});
		}
		return 0;
	}

	public void logout(Context context) {
		mAccessToken = null;
		mExpiresIn = null;
		mOpenId = null;
	}

	/**
	 * Always false, since no QQ screen is ever started here; in the QQ SDK this call takes the
	 * result of its sign-in screen and passes it to the listener.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void invite(Activity activity, Bundle params, final IUiListener listener) {
		String setting = setting("qq.invite_openids");
		if (setting == null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onCancel();
					}
				}
			});
			return;
		}
		JSONArray openIds = new JSONArray();
		for (String openId : setting.split(",")) {
			if (openId.trim().length() > 0) {
				openIds.put(openId.trim());
			}
		}
		JSONObject response = ok();
		try {
			response.put("invited_openids", openIds);
		} catch (JSONException e) {
			// an array value cannot fail
		}
		complete(listener, response);
	}

	public void challenge(Activity activity, Bundle params, IUiListener listener) {
		complete(listener, ok());
	}

	public void ask(Activity activity, Bundle params, IUiListener listener) {
		complete(listener, ok());
	}

	public void gift(Activity activity, Bundle params, IUiListener listener) {
		complete(listener, ok());
	}

	public void brag(Activity activity, Bundle params, IUiListener listener) {
		complete(listener, ok());
	}

	public void story(Activity activity, Bundle params, IUiListener listener) {
		complete(listener, ok());
	}

	/**
	 * Nothing is sent: every call ends in onUnknowException on the main looper, while the QQ SDK
	 * runs the open API request and reports its result or failure.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUnknowException(new Exception("unavailable"), state);
				}
			}
		});
	}

	private static JSONObject ok() {
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			// an int value cannot fail
		}
		return response;
	}

	private static void complete(final IUiListener listener, final JSONObject response) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(response);
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** A developer setting read at call time; null when unset or empty. */
	private static String setting(String name) {
		String value = System.getProperty(name);
		return notEmpty(value) ? value : null;
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
