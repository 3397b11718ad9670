/*
 * Tells the page whether to show the ad. If the pkgname parameter names an installed package, it
 * runs GDTMOB.showAd(false). Otherwise, including when pkgname is empty or missing, it runs
 * GDTMOB.showAd(true).
 */
package com.qq.ads;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

/**
 * /sdkcheck 处理类 已安装指定的包时不展示广告
 */
public final class SdkCheckHandler implements UrlHandler {

	@Override
	public final void handle(Uri uri, AdController controller, WebView sender) {
		String pkgname = uri.getQueryParameter("pkgname");
		if (pkgname != null && !pkgname.equals("")) {
			try {
				PackageManager manager = controller.getContext()
						.getPackageManager();
				// The returned info is unused; only NameNotFoundException matters, meaning the
				// package is not installed.
				manager.getPackageInfo(pkgname,
						PackageManager.GET_ACTIVITIES
								| PackageManager.GET_RECEIVERS
								| PackageManager.GET_SERVICES);
				// The return skips the showAd(true) call below.
				sender.loadUrl("javascript:GDTMOB.showAd(false);");
				return;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		sender.loadUrl("javascript:GDTMOB.showAd(true);");
	}
}
