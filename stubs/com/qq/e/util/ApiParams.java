// Stand-in for the ad SDK's ApiParams: the base-station parameters; none are collected in this build.
package com.qq.e.util;

import android.content.Context;

public class ApiParams {
	private ApiParams() {
	}

	public static String getParams(Context context) {
		return "";
	}
}
