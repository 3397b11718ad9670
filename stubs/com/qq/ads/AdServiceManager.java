// Stand-in for the ad SDK's AdServiceManager: ads show nothing in this build, so both calls do nothing.
package com.qq.ads;

import android.content.Context;

public class AdServiceManager {
	private AdServiceManager() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
