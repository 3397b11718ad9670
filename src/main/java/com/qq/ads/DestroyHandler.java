/*
 * Stops the ad. It first pings the url parameter, if given, without following redirects, then
 * hides the ad view and clears its web view. The ping runs on its own thread, so hiding does not
 * wait for it.
 */
package com.qq.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.util.StringUtil2;

public final class DestroyHandler implements UrlHandler
{
	/**
	 * 不再展现广告
	 * 
	 */
	@Override
	public final void handle(Uri uri, AdController controller, WebView sender)
	{
		String urlToPing = uri.getQueryParameter("url");
		if (StringUtil2.isNotEmpty(urlToPing))
		{
			new HttpPingThread(urlToPing, (byte) 0).start();
		}
		controller.getAdView().hideAd();
		controller.getAdView().clearAdWebView();
	}
}
