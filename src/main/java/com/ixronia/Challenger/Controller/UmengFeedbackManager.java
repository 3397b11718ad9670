/*
 * Singleton that opens the Umeng feedback screen and tags each submission with the player's openid
 * and screen size. init records the activity and its display size, keeping 480x800 when no
 * activity is given. showfeadback must come after init, because it opens the SDK on that stored
 * activity.
 */
package com.ixronia.Challenger.Controller;

import android.app.Activity;
import android.view.Display;

import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.ixronia.Challenger.auth.AuthManager;

import java.util.HashMap;
import java.util.Map;

public class UmengFeedbackManager {

	private static final UmengFeedbackManager manager = new UmengFeedbackManager();

	private UmengFeedbackManager() {

	}

	public static UmengFeedbackManager instance() {
		return manager;
	}

	private boolean bInit = false;
	private int mWidth = 480;
	private int mHeight = 800;
	private Activity mRootActivity = null;

	public void init(Activity root) {
		mRootActivity = root;

		if (mRootActivity != null) {
			Display display = mRootActivity.getWindowManager()
					.getDefaultDisplay();
			mWidth = display.getWidth();
			mHeight = display.getHeight();
		}
	}

	public void showfeadback() {
		// The listener and back-button setup run only on the first call. Later calls just reopen
		// the feedback screen.
		if (bInit == false) {
			bInit = true;

			FeedBackListener listener = new FeedBackListener() {

				@Override
				public void onResetFB(Activity arg0,
						Map<String, String> arg1, Map<String, String> arg2) {

				}

				@Override
				public void onSubmitFB(Activity arg0) {

					Map<String, String> mapRemark = new HashMap<String, String>();
					// The remark is openid.width.height; for example openid "abc" on a 720x1280
					// display gives "abc.720.1280". The sizes are read when a submission happens,
					// so they reflect the latest init.
					mapRemark.put("uid",
							new StringBuilder(String.valueOf(AuthManager
									.instance().GetOpenid())).append(".")
									.append(String.valueOf(mWidth)).append(".")
									.append(String.valueOf(mHeight)).toString());

					UMFeedbackService.setRemarkMap(mapRemark);
				}
			};

			UMFeedbackService.setFeedBackListener(listener);

			UMFeedbackService.setGoBackButtonVisible();

		}

		UMFeedbackService.openUmengFeedbackSDK(mRootActivity);
	}
}
