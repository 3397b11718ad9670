// Stand-in for Umeng's UmengUpdateAgent: the newest version is named by the system property umeng.update.version
// (a versionCode; unset means none) with its note in umeng.update.note. update() answers the listener on the
// main thread: status 0 with that version when it is newer than the app's versionCode, else 1 (no update).
// showUpdateDialog shows a plain dialog with the version, its note and a button that closes it.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener sListener;

	private UmengUpdateAgent() {
	}

	/**
	 * Ignored here, while Umeng's agent keeps update checks to Wi-Fi when this is true.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void setOnDownloadListener(UmengDownloadListener listener) {
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = sListener;
		// Without a listener nothing happens here, unlike Umeng's agent, which still checks.
		if (listener == null)
			return;
		int current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return;
		}
		String newest = System.getProperty("umeng.update.version");
		final UpdateResponse response = newest != null && Integer.parseInt(newest.trim()) > current
				? new UpdateResponse(newest.trim(), System.getProperty("umeng.update.note", "")) : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(response != null ? 0 : 1, response);
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage("最新版本：" + response.version + "\n" + response.updateLog)
				.setPositiveButton("关闭", null).show();
	}
}
