/*
 * Returns the timing counters to the page once by running GDTMOB.timepot with an array in the
 * order jsEndTime, requestStartTime, adInterfaceTime, bindDataTime; later /marktime messages are
 * ignored.
 */
package com.qq.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.util.StatCounters;

/**
 * /marktime 处理类 只回传一次各阶段的时间点
 */
public final class MarkTimeHandler implements UrlHandler {
	/**
	 * Per instance, and each AdWebViewClient registers its own instance, so each client reports
	 * once.
	 */
	private boolean	timepotSent	= false;

	@Override
	public final void handle(Uri uri, AdController controller, WebView sender) {
		if (timepotSent) {
			return;
		}

		StringBuilder script = new StringBuilder();

		script.append("GDTMOB.timepot([");
		script.append(StatCounters.jsEndTime + ",");
		script.append(StatCounters.requestStartTime + ",");
		script.append(StatCounters.adInterfaceTime + ",");
		script.append(StatCounters.bindDataTime);
		script.append("])");
		controller.getAdView().LoadJs(script.toString());
		// Set only after LoadJs returns, so an exception there leaves it false and a later message
		// tries again.
		timepotSent = true;
		new StringBuilder("invoke js end:").append(script.toString());
	}
}
