// Stand-in for the app wall SDK's ad manager (obfuscated com.qq.e.a.a): init and reporting do nothing.
package com.qq.e.a;

import android.content.Context;

public class a {
	private static final a INSTANCE = new a();

	private a() {
	}

	public static a a() {
		return INSTANCE;
	}

	public void a(Context context, String publisherId) {
	}

	public void a(String event, String value) {
	}
}
