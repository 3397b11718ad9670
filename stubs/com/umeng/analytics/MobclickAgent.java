// Stand-in for Umeng analytics' MobclickAgent: nothing is reported. getConfigParams answers the
// developer setting "umeng.<key>" (a system property) when one is set, otherwise "" (never null).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	private MobclickAgent() {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		if (key == null) {
			return "";
		}
		return System.getProperty("umeng." + key, "");
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
