// Stand-in for Umeng feedback's UMFeedbackService: there is no feedback screen in this build, so every call does nothing.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

public class UMFeedbackService {
	private UMFeedbackService() {
	}

	public static void setRemarkMap(Map<String, String> remarks) {
	}

	public static void setFeedBackListener(FeedBackListener listener) {
	}

	public static void setGoBackButtonVisible() {
	}

	public static void openUmengFeedbackSDK(Context context) {
	}
}
