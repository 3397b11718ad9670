/*
 * Shows the ad view, then closes the controller, so later reportStats calls send nothing.
 */
package com.qq.ads;

import android.net.Uri;
import android.webkit.WebView;

public final class ShowHandler implements UrlHandler
{
	/**
	 * /show 处理类
	 * 
	 */
	@Override
	public final void handle(Uri uri, AdController controller, WebView sender)
	{
		controller.getAdView().showAd();
		controller.close();
	}
}
