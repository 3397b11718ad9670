// Stand-in for the ad SDK's StringUtil2: the string check the ad handlers use.
package com.qq.e.util;

public class StringUtil2 {
	private StringUtil2() {
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
