/*
 * Shows toast messages for the game. ShowRelease shows whenever a Challenger instance exists,
 * while Show also needs the debuggable flag read in setRoot and writes the text to LogInfo. The
 * instance methods toast through CommonToastHandler on the activity given to setRoot, so setRoot
 * must be called before them.
 */
package com.ixronia.Challenger.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.Toast;

import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.game.LogInfo;

public class TipManager {
	private static final TipManager manager = new TipManager();
	/**
	 * Static so the static Show can read it; stays false until setRoot finds the app debuggable.
	 */
	private static boolean mDebug = false;
	private Activity mActivity = null;

	public static TipManager instance() {
		return manager;
	}

	public void setRoot(Activity root) {
		mActivity = root;
		int flags = 0;
		PackageManager mgr = mActivity.getPackageManager();
		try {
			ApplicationInfo info = mgr.getApplicationInfo(
					mActivity.getPackageName(), 0);
			flags = info.flags;
		} catch (Exception e) {
			// If the package lookup fails, the flags are treated as zero, which turns debug tips
			// off.
			flags = 0;
		}
		mDebug = ((flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) == android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE);
	}

	public static void ShowRelease(Context ctx, String Info) {
		if (Challenger.getChallenger() != null) {
			// Unlike the other variants, this one builds a long, centered Toast directly.
			Toast toast = Toast.makeText(ctx, Info, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public void ShowRelease(String Info) {
		if (Challenger.getChallenger() != null) {
			CommonToastHandler.instance().ShowToast(mActivity, Info);
		}
	}

	public void ShowRelease(int ResId) {
		if (Challenger.getChallenger() != null) {
			CommonToastHandler.instance().ShowToast(mActivity, ResId);
		}
	}

	public static void Show(Context ctx, String Info) {
		if (mDebug && Challenger.getChallenger() != null) {
			LogInfo.instance().uilogInfo(Info);
			CommonToastHandler.instance().ShowToast(ctx, Info);
		}
	}

	public void Show(String Info) {
		if (mDebug && Challenger.getChallenger() != null) {
			LogInfo.instance().uilogInfo(Info);
			CommonToastHandler.instance().ShowToast(mActivity, Info);
		}
	}
}
