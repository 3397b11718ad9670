// Stand-in for the ad SDK's UrlConfig: no ad script is loaded in this build, so the script URL parts are empty.
package com.qq.e.util;

public class UrlConfig {
	private UrlConfig() {
	}

	public static String getScriptBaseUrl() {
		return "";
	}

	public static String getScriptSuffix() {
		return "";
	}
}
