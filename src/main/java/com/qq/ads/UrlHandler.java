/*
 * Contract for gdtmsg path handlers: the message URI, the controller, and the sending web view,
 * which is null when PopupClickListener calls.
 */
package com.qq.ads;

import android.net.Uri;
import android.webkit.WebView;

public abstract interface UrlHandler {
	public abstract void handle(Uri uri, AdController adController,
			WebView webView);
}
