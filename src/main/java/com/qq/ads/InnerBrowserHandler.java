/*
 * Opens the url parameter in AdActivity as its "url" extra, starting it from the ad view's
 * context; a missing parameter passes null.
 */
package com.qq.ads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * /innerbrowser 处理类
 */
public final class InnerBrowserHandler implements UrlHandler {
	@Override
	public final void handle(Uri uri, AdController controller, WebView sender) {
		String url = uri.getQueryParameter("url");
		Intent intent = new Intent(controller.getAdView().getContext(),
				AdActivity.class);
		intent.putExtra("url", url);
		controller.getAdView().getContext().startActivity(intent);
	}
}
