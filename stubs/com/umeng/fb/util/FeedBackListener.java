// Stand-in for Umeng feedback's FeedBackListener: the listener type UMFeedbackService accepts; it calls onSubmitFB before it sends.
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {
	void onResetFB(Activity activity, Map<String, String> contact, Map<String, String> remark);

	void onSubmitFB(Activity activity);
}
