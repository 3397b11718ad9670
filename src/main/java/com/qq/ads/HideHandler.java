/*
 * Hides the ad view for /hide but, unlike DestroyHandler, leaves its web view and page in place.
 */
package com.qq.ads;

import android.net.Uri;
import android.webkit.WebView;

/**
 * 隐藏广告
 */
public final class HideHandler implements UrlHandler
{

	@Override
	public final void handle(Uri uri, AdController controller, WebView sender)
	{
		controller.getAdView().hideAd();
	}
}
