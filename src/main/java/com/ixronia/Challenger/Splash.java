/*
 * Splash activity that decides whether a stored QQ login can be reused, and otherwise offers a QQ
 * login button before moving on to the Challenger activity. onCreate sets up the shared managers,
 * reads the launch extras and posts bCheckLoginRunnable, either at once on relogin or 2 seconds
 * later behind a logo animation. A valid stored login goes straight to startChallenger when the
 * update config is already present; otherwise it takes the chain _getConfigInfo, then
 * _getUserInfo, then startChallenger. A fresh login runs through onClick, onClickLogin and
 * doComplete, and then joins the same chain, with dialogs offering retry or a return to the login
 * button at each step.
 */
package com.ixronia.Challenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.ixronia.Challenger.Controller.NoticeManager;
import com.ixronia.Challenger.Controller.UmengFeedbackManager;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTW_UpdateConfig;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.LogInfo;
import com.ixronia.Challenger.game.LogWatcher;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.util.JSONUtil;
import com.ixronia.Challenger.util.ReadSaveUtil;
import com.ixronia.Challenger.util.TipManager;
import com.ixronia.Challenger.util.UncaughtExceptionHandler;
import com.ixronia.ChallengerTX.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity implements View.OnClickListener {

	/**
	 * Created in onCreate and used both for the delayed login check and for UI work posted from
	 * doComplete; onDestroy removes the pending check through it.
	 */
	private Handler mHandler;
	/**
	 * Set when the launch extra "push" equals 1, and passed on to Challenger as the same extra.
	 */
	private boolean bPush = false;
	/**
	 * Only ever dismissed in the shown code, in doComplete, and only if it is showing.
	 */
	private Dialog mProgressDialog;
	/**
	 * Taken from the launch extra "appCustom" and passed on to Challenger as "gift" when not null.
	 */
	private String	mQQInfo = null;
	/**
	 * Only chooses which login label onClick sends to the usage log.
	 */
	private boolean mHasQZoneApp =false;


	/**
	 * Both login checks read the "application_persist" preferences; a failed check logs out and
	 * shows the login button, then sets this activity as the notice root and requests notices.
	 */
	private Runnable bCheckLoginRunnable=new Runnable() {

		@Override
		public void run() {

			// Needs a non-empty stored token and openid, and a last login no more than 90 days
			// ago.
			if(hasAuthorized() && (! isExpired())){

				//直接进入游戏
				UserData.instance().Init();
				// A non-empty config url skips both the config download and the user-info request.
				if (hasConfig()){
					startChallenger();
				}else{
					_getConfigInfo();
				}

			}else{
				LogInfo.instance().uilogInfo("需要重新登录");
				AuthManager.instance().Logout();
				Splash.this.findViewById(R.id.btn_qqlogin).setVisibility(View.VISIBLE);
				Splash.this.findViewById(R.id.btn_qqlogin).setOnClickListener(Splash.this);

				NoticeManager.instance().SetRoot(Splash.this);
				UsageLog.instance().sendMessage("SPLASH_needLogin");
				NoticeManager.instance().RequestNotice(null);
			}
		}
	};



	/**
	 * finish() marks this activity as finishing before the next one starts, so the listeners that
	 * check isFinishing() drop any late results.
	 */
	private void startChallenger() {
		UsageLog.instance().sendMessage("SPLASH_StartChallenger");
		finish();
		Intent intent = new Intent();
		intent.setClass(Splash.this, Challenger.class);
		if (bPush)
			intent.putExtra("push", 1);

		if(mQQInfo != null)
			intent.putExtra("gift", mQQInfo);
		
		startActivity(intent);
		
		// Called right after startActivity so that the slide-left animation applies to this
		// transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onDestroy() {
		// Stops the login check if the activity is destroyed during the 2-second delay, so it does
		// not run against a dead activity.
		mHandler.removeCallbacks(bCheckLoginRunnable);
		UsageLog.instance().sendMessage("SPLASH_onDestroy",
				String.valueOf(android.os.Process.myPid()));
		super.onDestroy();
	}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		AppUtils.instance().init(this);
		
		if(AppUtils.instance().isDebug()){
			Toast.makeText(this, "debug版", Toast.LENGTH_LONG).show();
			LogInfo.instance().setDebug(true);
		}
		
		// Installed after the debug flag is set, and applies to every thread of the process from
		// here on.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
			

		mHasQZoneApp = AppUtils.hasQZoneAPP(this);
		
		SharedPreferences data = getSharedPreferences(
				getString(R.string.preferences_key), MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		// The night-mode preference is reset to false on every launch; commit writes it
		// synchronously.
		editor.putBoolean(getString(R.string.preferences_night_key), false);
		editor.commit();
 
		// 初始化提示管理器，用于所有的提示
		TipManager.instance().setRoot(this);

		AuthManager.instance().setRoot(this);
		ReadSaveUtil.instance().setroot(this);

		setContentView(R.layout.splash);
		// The button stays hidden until the login check or a failure dialog decides that a login
		// is needed.
		findViewById(R.id.btn_qqlogin).setVisibility(View.INVISIBLE);
		mHandler = new Handler();
		mProgressDialog = new ProgressDialog(this);
		
		UmengFeedbackManager.instance().init(this);

		// Bundle.getInt returns 0 for a missing key, so an absent "push" or "relogin" extra reads
		// as false.
		Bundle bundle = getIntent().getExtras();
		boolean bRelogin = false;
		if (bundle != null) {
			bPush = (bundle.getInt("push") == 1);
			bRelogin=(bundle.getInt("relogin")==1);
			mQQInfo  = bundle.getString("appCustom");
			if(bRelogin)
				LogInfo.instance().uilogInfo("relogin=1");
		}
		// A relogin skips the logo animation and runs the check on the next pass of the main loop.
		if (bRelogin) {// 自动登录
			UsageLog.instance().sendMessage(
					"SPLASH_onCreate",
					String.valueOf(android.os.Process.myPid()), "reLogin",
					AppUtils.getCellphoneInfo());
			mHandler.post(bCheckLoginRunnable);
		} else {
			UsageLog.instance().sendMessage(
					"SPLASH_onCreate",
					String.valueOf(android.os.Process.myPid()), null,
					AppUtils.getCellphoneInfo());
			
			View logo = findViewById(R.id.iv_logo);
			if(logo != null){
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// The logo moves up from 30 dp below its place over 800 ms; for example, at
				// density 2 it starts 60 px lower.
				TranslateAnimation aniMove = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 30*dm.density, Animation.ABSOLUTE, 0);
				aniMove.setDuration(800);
				LinearInterpolator lii = new LinearInterpolator();
				aniMove.setInterpolator(lii);
				
				AlphaAnimation aniAlpha = new AlphaAnimation(0.0f, 1.0f);
				aniAlpha.setDuration(500);
				aniAlpha.setInterpolator(new LinearInterpolator());
				
				// With false, each child keeps its own linear interpolator and duration, so the
				// fade-in ends at 500 ms while the move runs to 800 ms.
				AnimationSet as = new AnimationSet(false);
				as.addAnimation(aniMove);
				as.addAnimation(aniAlpha);
				
				logo.clearAnimation();
				logo.startAnimation(as);
			}
			
			// 延时检查登录状态
			mHandler.postDelayed(bCheckLoginRunnable, 2000);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogInfo.instance().uilogInfo("splash_onCreateOptionsMenu");

		if (AppUtils.instance().isDebug()) {
			LogWatcher lw = new LogWatcher(this);
			lw.show();
		}

		// Returning false shows no menu, so the menu key only opens the log watcher in debug
		// builds.
		return false;
	}

	@Override
	public void onResume() {
		UsageLog.instance().sendMessage("SPLASH_onResume",
				String.valueOf(android.os.Process.myPid()));


		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		UsageLog.instance().sendMessage("SPLASH_onPause",
				String.valueOf(android.os.Process.myPid()));
		MobclickAgent.onPause(this);
		super.onPause();
	}

	

	/**
	 * True as soon as the config url has any length.
	 */
	private boolean hasConfig() {
		DTW_UpdateConfig config = DTW_UpdateConfig.instance();
		return (config.url.length() > 0);
	}

	// 已登录过 && 多久会话ID有效
	private boolean hasAuthorized() {

		boolean ret = false;

		// 本地获得登录信息。
		String sToken = AppUtils.instance().loadSharedString(
				"application_persist", "qqToken", "");
		String sOpenid = AppUtils.instance().loadSharedString(
				"application_persist", "qqOpenid", "");

		// The token is masked in the log, and only its presence is shown.
		LogInfo.instance().uilogInfo("token:" + (sToken.length() > 0 ? "<hidden>" : "") + ",openid:" + sOpenid);

		// Empty strings are the defaults for missing keys, so a login that was never saved fails
		// here.
		if (sToken.length() <= 0) {
			LogInfo.instance().uilogInfo("isValid: false, sToken.length() <= 0");
			ret = false;
		} else if (sOpenid.length() <= 0) {
			LogInfo.instance().uilogInfo("isValid: false, sOpenid.length() <= 0");
			ret = false;
		} else {
			LogInfo.instance().uilogInfo("isValid: true");
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 7776000 seconds is 90 days × 86400. When "lastLoginTime" was never stored it reads as 0, so
	 * the gap equals the current epoch seconds and is far beyond the limit.
	 */
	private boolean isExpired() {
		// 三个月
		final long interval = 7776000;// 60*60*24*30*3;

		boolean ret = false;

		SharedPreferences settings = getSharedPreferences("application_persist",
				MODE_PRIVATE);

		// 检查上次登录时间
		long lcurrtime = System.currentTimeMillis();
		long lastLoginTime = settings.getLong("lastLoginTime", 0);

		LogInfo.instance().uilogInfo(
				"lastlogin time:" + lastLoginTime + ",lcurrtime:" + lcurrtime);

		// Both times are cut to whole seconds before subtracting. The test is strict, so a gap of
		// exactly 7776000 still counts as valid.
		long timegap = lcurrtime / 1000 - lastLoginTime / 1000;
		if (interval < timegap) {

			ret = true;
		}
		LogInfo.instance().uilogInfo("isExpired:" + Boolean.toString(ret));
		return ret;
	}

	/**
	 * Error and cancel re-enable the login button that onClick disabled; completion hands the
	 * result to doComplete.
	 */
	private void onClickLogin() {
		AuthManager.instance().changeUser(this, new IUiListener() {

			@Override
			public void onError(UiError error) {
				LogInfo.instance().uilogError(
						error.errorMessage + error.errorCode + error.errorDetail);
				TipManager.instance().Show(
						error.errorMessage + error.errorCode + error.errorDetail);
				UsageLog.instance().sendMessage("LOGIN_Return_Error",
						String.valueOf(error.errorCode), error.errorMessage,
						error.errorDetail);

				Splash.this.findViewById(R.id.btn_qqlogin).setEnabled(true);

			}

			@Override
			public void onComplete(JSONObject values) {
				LogInfo.instance().uilogInfo("login complete, openid:" + values.optString("openid"));
				UsageLog.instance().sendMessage("LOGIN_Return_Complete",
						describeLoginResult(values));

				doComplete(values);

			}

			@Override
			public void onCancel() {
				UsageLog.instance().sendMessage("LOGIN_Return_Cancel");

				Splash.this.findViewById(R.id.btn_qqlogin).setEnabled(true);

			}
		});
	}


	/**
	 * Builds a copy of the login result for logging. access_token becomes "<hidden>" when
	 * non-empty and "" when empty, and every other key is copied unchanged. For example,
	 * {"openid":"x","access_token":"abc"} is logged as {"openid":"x","access_token":"<hidden>"}.
	 */
	private static String describeLoginResult(JSONObject values) {
		JSONObject copy = new JSONObject();
		Iterator<?> keys = values.keys();
		while (keys.hasNext()) {
			String key = String.valueOf(keys.next());
			try {
				if ("access_token".equals(key)) {
					copy.put(key, values.optString(key).length() > 0 ? "<hidden>" : "");
				} else {
					copy.put(key, values.opt(key));
				}
			} catch (JSONException e) {
				// 忽略无法复制的字段
			}
		}
		return copy.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Forwards every activity result to AuthManager so the login flow can complete and reach
		// the listener in onClickLogin.
		AuthManager.instance().onActivityResult(requestCode, resultCode, data);// 此方法为activity的回调函数
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_qqlogin){
			
			// Disabled to block repeated taps. It is re-enabled on error, cancel, an exception
			// thrown here, incomplete login data, or a cancelled retry dialog.
			v.setEnabled(false);
			
			if(mHasQZoneApp)
				UsageLog.instance().sendMessage("LOGIN","qzone_app", AppUtils.getRestMemorySize(this));
			else
				UsageLog.instance().sendMessage("LOGIN", "web_qzone", AppUtils.getRestMemorySize(this));
			try {
				onClickLogin();
			} catch (Exception e) {
				UsageLog.instance().sendMessage("LOGIN_hasException");
				v.setEnabled(true);
			}
		}
		
	}


	/**
	 * On success it starts Challenger. On failure it hides the progress bar and shows a
	 * non-cancelable dialog: retry asks again with the same listener, and cancel brings the login
	 * button back.
	 */
	private void _getUserInfo() {
		UserData.instance().GetUserInfo(new DTWData.IDTWDataListener() {
			// Keeps a reference to this listener so the retry button's inner class can pass the
			// same object to GetUserInfo again.
			private DTWData.IDTWDataListener mMeListener = this;

			@Override
			public void docomplete(int status, DTWData.DTWObject data) {
				// A result that arrives after finish() is ignored, so no dialog or new activity is
				// started for a closing screen.
				if (isFinishing()) {
					// 此活动在关闭中
				} else {
					if (status == DTWData.SUCCESS) {
						UsageLog.instance().sendMessage("SPLASH_UserInfo_OK");

						startChallenger();

					} else {
						UsageLog.instance().sendMessage("SPLASH_UserInfoFail",
								String.valueOf(status));

						Splash.this.findViewById(R.id.waiting_progressbar)
								.setVisibility(View.INVISIBLE);
						new AlertDialog.Builder(Splash.this)
								.setTitle(R.string.app_name)
								.setMessage(R.string.login_fail_please_tryagain)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(R.string.btn_retry,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												UsageLog.instance().sendMessage(
														"SPLASH_UserInfoFail_TryAgain");

												UserData.instance()
														.GetUserInfo(
																mMeListener);

											}
										})
								.setNegativeButton(R.string.btn_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												Splash.this.findViewById(
														R.id.btn_qqlogin)
														.setVisibility(
																View.VISIBLE);
												Splash.this.findViewById(
														R.id.btn_qqlogin)
														.setEnabled(true);
												
												

												UsageLog.instance().sendMessage(
														"SPLASH_UserInfoFail_Cancel");

											}
										}).setCancelable(false).show();

					}
				}
			}
		});
	}

	/**
	 * Shows the progress bar and updates the config. A status of DTWData.SUCCESS or 2 goes on to
	 * _getUserInfo; any other status shows a retry/cancel dialog like the one in _getUserInfo.
	 */
	private void _getConfigInfo() {
		findViewById(R.id.waiting_progressbar).setVisibility(View.VISIBLE);

		GameManager.instance().GetUpdateConfigManager()
				.update(new DTWData.IDTWDataListener() {
					DTWData.IDTWDataListener mMeListener = this;

					@Override
					public void docomplete(int status, DTWData.DTWObject data) {
						if (isFinishing()) {
							// 此活动在关闭中
						} else {

							// Status 2 is accepted here just like SUCCESS.
							if (status == DTWData.SUCCESS || (2 == status)) {

								UsageLog.instance().sendMessage("SPLASH_Cfg_OK",
										String.valueOf(status));

								_getUserInfo();

							} else {
								UsageLog.instance().sendMessage(
										"SPLASH_CfgFail", String.valueOf(status));

								findViewById(R.id.waiting_progressbar)
										.setVisibility(View.INVISIBLE);
								new AlertDialog.Builder(Splash.this)
										.setTitle(R.string.app_name)
										.setMessage(
												R.string.game_config_download_exception)
										.setIcon(
												android.R.drawable.ic_dialog_alert)
										.setPositiveButton(
												R.string.btn_retry,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														UsageLog.instance()
																.sendMessage(
																		"SPLASH_CfgFail_TryAgain");

														// The bar was hidden when the dialog opened, so it
														// is shown again before the retry.
														findViewById(
																R.id.waiting_progressbar)
																.setVisibility(
																		View.VISIBLE);

														GameManager.instance()
																.GetUpdateConfigManager()
																.update(mMeListener);
													}
												})
										.setNegativeButton(
												R.string.btn_cancel,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {

														// On cancel the progress bar stays hidden and the
														// user is returned to the login button.
														Splash.this.findViewById(
																R.id.btn_qqlogin)
																.setVisibility(
																		View.VISIBLE);
														Splash.this.findViewById(
																R.id.btn_qqlogin)
																.setEnabled(true);

														UsageLog.instance()
																.sendMessage(
																		"SPLASH_CfgFail_Cancel");
													}
												}).setCancelable(false).show();

							}

						}
					}
				});
	}

	// 登录完成后
	protected void doComplete(JSONObject values) {

		// All three fields must be non-empty; if any one is missing, the whole login result is
		// rejected.
		String tokenString = JSONUtil.GetJSONString(values, "access_token");
		String openidString = JSONUtil.GetJSONString(values, "openid");
		String expires_inString = JSONUtil.GetJSONString(values, "expires_in");

		if ((tokenString.length() > 0) && (openidString.length() > 0)
				&& (expires_inString.length() > 0)) {

			// 切换用户
			AuthManager.instance().saveLoginResult(tokenString, openidString,
					expires_inString);

			AuthManager.instance().TrackUserLogin(openidString);

			// The UI work goes through mHandler, which onCreate created on the main thread; the
			// progress dialog is dismissed before the config download starts.
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					Splash.this.findViewById(R.id.btn_qqlogin).setVisibility(
							View.INVISIBLE);

					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}

					_getConfigInfo();

				}
			});
		} else {
					//服务器返回的数据不完整
					UsageLog.instance().sendMessage("SPLASH_TxReturn_Error",
							tokenString.length() > 0 ? "<hidden>" : "",
							openidString, expires_inString);

					// Resets the screen so the user can try again: the progress bar is hidden, the
					// login button is visible and enabled, and a cancelable alert is shown.
					mHandler.post(new Runnable() {
						@Override
						public void run() {

							Splash.this.findViewById(R.id.waiting_progressbar)
									.setVisibility(View.INVISIBLE);

							Splash.this.findViewById(R.id.btn_qqlogin)
									.setVisibility(View.VISIBLE);
							Splash.this.findViewById(R.id.btn_qqlogin)
									.setEnabled(true);
							
							new AlertDialog.Builder(Splash.this)
									.setTitle(R.string.app_name)
									.setMessage(
											R.string.qqlogin_fail_please_tryagain)
									.setIcon(
											android.R.drawable.ic_dialog_alert)
									.setNegativeButton(R.string.btn_ok, null)
									.setCancelable(true).show();

						}
					});
				}
	}
}
