/*
 * Steers links clicked in a WebView and reports page loading to an optional Handler. Links are
 * only intercepted once SetContex has given it a context; until then every URL loads inside the
 * WebView. The invite URL sends message 2 and starts the friend invite flow. Any other URL goes to
 * an external ACTION_VIEW activity, and the WebView itself does not load it.
 */
package com.ixronia.Challenger.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.game.UsageLog;

public class MyWebViewClient extends WebViewClient {

	private Context mContext;
	private Handler mHandler;

	public void SetContex(Context ctx) {
		mContext = ctx;
	}

	public void SetHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean ret = false;

		if (mContext != null) {

			// The scheme and path are compared without regard to case.
			if (url.equalsIgnoreCase("dtw://click_invite")) {

				if (mHandler != null)
					mHandler.sendEmptyMessage(2);

				Challenger.inviteFriend(true, false);
				UsageLog.instance().sendMessage("Notice_click_invite");

			} else {

				Uri uri = Uri.parse(url);
				try {

					mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
				}

			}

			ret = true;
		}

		return ret;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Message 1 marks the start of a load; messages 0 from onPageFinished and onReceivedError
		// mark its end.
		if (mHandler != null)
			mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (mHandler != null)
			mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		if (mHandler != null)
			mHandler.sendEmptyMessage(0);

		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {

		// Any SSL error cancels the load, so such a page is never shown.
		handler.cancel();
	}
}
