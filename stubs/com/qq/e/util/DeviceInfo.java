// Stand-in for the ad SDK's DeviceInfo: collects no identifiers (the String getters return ""); only the
// API level and the screen metrics are real.
package com.qq.e.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceInfo {
	public static int apiLevel = Build.VERSION.SDK_INT;
	public static String model = "";

	private DeviceInfo() {
	}

	public static void init(Context context) {
	}

	public static String getUid(Context context) {
		return "";
	}

	public static String getMv(Context context) {
		return "";
	}

	public static String getLanguage() {
		return "";
	}

	public static String getAppName(Context context) {
		return "";
	}

	public static String getDeviceId(Context context) {
		return "";
	}

	public static String getSo(Context context) {
		return "";
	}

	public static String getPn(Context context) {
		return "";
	}

	public static String getDn(Context context) {
		return "";
	}

	public static String getOperator(Context context) {
		return "";
	}

	public static String getLatitude() {
		return "";
	}

	public static String getLongitude() {
		return "";
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = metrics(context);
		return dm != null ? dm.widthPixels : 0;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = metrics(context);
		return dm != null ? dm.heightPixels : 0;
	}

	public static float getDensity(Context context) {
		DisplayMetrics dm = metrics(context);
		return dm != null ? dm.density : 1f;
	}

	private static DisplayMetrics metrics(Context context) {
		return context != null ? context.getResources().getDisplayMetrics() : null;
	}
}
