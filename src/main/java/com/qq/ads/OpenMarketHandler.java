/*
 * Opens an app-detail page. If a market action is given and some activity handles it on the url,
 * that activity is started. Otherwise the url goes to a plain browsable VIEW intent, which is
 * started without a resolve check.
 */
package com.qq.ads;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

/**
 * /appdetail 处理类
 */
public final class OpenMarketHandler implements UrlHandler
{
	@Override
	public final void handle(Uri uri, AdController controller, WebView sender)
	{
		String detailUrl = uri.getQueryParameter("url");
		String market = uri.getQueryParameter("market");
		if (market != null && !market.equals(""))
		{
			// market is used as the intent action string, with the detail url as data.
			Intent intent = new Intent(market, Uri.parse(detailUrl));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			ResolveInfo info = controller.getContext().getPackageManager()
					.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			// When nothing resolves, control falls through to the generic intent below.
			if (info != null)
			{
				controller.getContext().startActivity(intent);
				return;
			}
		}
		// 没找到market的程序
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(detailUrl));
		controller.getContext().startActivity(intent);
	}
}
