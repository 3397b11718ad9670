// Stand-in for Umeng's UmengUpdateAgent: there is no update service, so update() reports nothing
// (never status 0) and showUpdateDialog shows nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
	}

	public static void setOnDownloadListener(UmengDownloadListener listener) {
	}

	public static void update(Context context) {
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
