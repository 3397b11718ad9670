/*
 * Answers /fillparams by running GDTMOB.loadAd in the sending page with an object built from the
 * controller's freshly read system fields and ApiParams output.
 */
package com.qq.ads;

import android.net.Uri;
import android.webkit.WebView;

/**
 * /fillparams 处理类 收到此消息后，调用js中的GDTMOB.loadAd来填充数据
 */
public final class FillParamsHandler implements UrlHandler
{
	// 指导js如何填充扩展参数
	@Override
	public final void handle(Uri uri, AdController controller, WebView sender)
	{
		String script = ("javascript:GDTMOB.loadAd({" + controller.buildParams() + "});");
		sender.loadUrl(script);
	}
}
