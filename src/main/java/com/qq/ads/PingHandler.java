/*
 * For /ping, sends a GET to the url parameter on a background thread without following redirects;
 * an empty or missing url sends nothing.
 */
package com.qq.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.util.StringUtil2;

/**
 * 上报各种情况
 */
public final class PingHandler implements UrlHandler {
	@Override
	public final void handle(Uri uri, AdController controller, WebView sender) {
		String url = uri.getQueryParameter("url");
		if (StringUtil2.isNotEmpty(url)) {
			new HttpPingThread(url, (byte) 0).start();
		}
	}
}
