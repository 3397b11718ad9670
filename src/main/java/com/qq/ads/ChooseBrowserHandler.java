/*
 * Opens the url query parameter with a browsable VIEW intent and does nothing when it is empty or
 * missing. PopupClickListener also calls it directly, with a null sender.
 */
package com.qq.ads;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.util.StringUtil2;

public final class ChooseBrowserHandler implements UrlHandler
{
	@Override
	public final void handle(Uri uri, AdController controller, WebView sender)
	{
		String url = uri.getQueryParameter("url");
		if (StringUtil2.isNotEmpty(url))
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setData(Uri.parse(url));
			controller.getContext().startActivity(intent);
		}
	}
}
