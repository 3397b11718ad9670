// Stand-in for the app wall SDK's wall controller (obfuscated com.qq.e.appwall.h): there is no app wall in
// this build, so c() shows nothing and d() has no wall view (null).
package com.qq.e.appwall;

import android.content.Context;

public class h {
	public h(Context context, String wallId) {
	}

	public void c() {
	}

	public static i d() {
		return null;
	}
}
