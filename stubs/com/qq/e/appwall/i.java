// Stand-in for the app wall SDK's wall view (obfuscated com.qq.e.appwall.i): a WebView with its handler
// table (a.a) and its back-key flag (c); a() loads nothing.
package com.qq.e.appwall;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class i extends WebView {
	public static class Handlers {
		public Map<String, Object> a = new HashMap<String, Object>();
	}

	public boolean c;
	public Handlers a = new Handlers();

	public i(Context context) {
		super(context);
	}

	public void a() {
	}
}
