// Stand-in for Baidu push's PushManager: there is no push service in this build, so both calls do nothing.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

public class PushManager {
	private PushManager() {
	}

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void setTags(Context context, List<String> tags) {
	}
}
