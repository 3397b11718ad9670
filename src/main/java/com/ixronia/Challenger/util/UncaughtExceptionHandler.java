/*
 * Turns an uncaught exception into a text report and then ends the process. The report holds
 * device details, the thread name and the stack trace; it is logged, and the app is asked to open
 * BugReportActivity with that text in a new task. uncaughtException is the only entry point, and
 * buildReport only feeds it. The context is reduced to the application context when one exists, so
 * the handler holds no activity alive.
 */
package com.ixronia.Challenger.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.DebugInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Process-wide crash handler: shows the crash text in BugReportActivity, then ends the process.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final static String TAG = "UncaughtExceptionHandler";

	/**
	 * Application context when available, else the context given; it is used only to start the
	 * report activity.
	 */
	private Context mContext;

	public UncaughtExceptionHandler(Context context) {
		// the application context outlives the activity that installed the handler
		Context app = (context != null) ? context.getApplicationContext() : null;
		mContext = (app != null) ? app : context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String msg = buildReport(thread, ex);
		Log.e(TAG, msg);
		// A failure to start the report is only logged, so the process is still ended below.
		try {
			Intent intent = new Intent(mContext, BugReportActivity.class);
			intent.putExtra(BugReportActivity.exceptionMsg, msg);
			// The application context is not an activity, so starting an activity from it needs a
			// new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} catch (Throwable e) {
			Log.e(TAG, "cannot show the bug report", e);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

	private String buildReport(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("Device: ").append(AppUtils.getCellphoneInfo()).append('\n');
			sb.append("Android: ").append(Build.VERSION.RELEASE)
					.append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
			sb.append("Used memory: ").append(DebugInfo.getUsedMemory()).append(" KB\n");
		} catch (Throwable e) {
			// device info is optional; the stack trace below is what matters
		}
		sb.append("Thread: ").append(thread != null ? thread.getName() : "").append("\n\n");
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		if (ex != null) {
			ex.printStackTrace(pw);
		}
		pw.flush();
		sb.append(sw.toString());
		return sb.toString();
	}
}
