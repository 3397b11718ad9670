// Stand-in for the app wall SDK's logger (obfuscated com.qq.e.appwall.a.b): writes to the debug log.
package com.qq.e.appwall.a;

import android.util.Log;

public class b {
	private b() {
	}

	public static void a(String tag, String message) {
		Log.d("appwall", tag + message);
	}
}
