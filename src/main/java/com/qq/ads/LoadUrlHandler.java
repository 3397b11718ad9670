/*
 * Points the sending web view at the url parameter and records the time as bindDataTime, which
 * MarkTimeHandler later returns to the page.
 */
package com.qq.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.util.StatCounters;

/**
 * 加载url的处理类 支持 /loadurl
 */
public final class LoadUrlHandler implements UrlHandler
{
	@Override
	public final void handle(Uri uri, AdController controller, WebView sender)
	{
		String url = uri.getQueryParameter("url");
		StatCounters.bindDataTime = System.currentTimeMillis();
		sender.loadUrl(url);
	}
}
