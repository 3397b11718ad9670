/*
 * Routes navigation from the ad page. URLs with scheme gdtmsg and authority ads.example go by path
 * to a UrlHandler registered in the constructor. Every other URL goes to the system as a browsable
 * VIEW intent. Every navigation is consumed, so the WebView never follows a link itself. Load
 * errors report the failing path to the config.
 */
package com.qq.ads;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public final class AdWebViewClient extends WebViewClient
{

	private String		lastPath	= "";
	private AdController	controller;
	/**
	 * Path to handler; also handed to the controller through setExtras, so handlers can reach one
	 * another.
	 */
	private Map			handlers;

	public AdWebViewClient(AdController controller)
	{
		this.controller = controller;
		handlers = new HashMap();
		handlers.put("/loadurl", new LoadUrlHandler());
		handlers.put("/show", new ShowHandler());
		handlers.put("/innerbrowser", new InnerBrowserHandler());
		handlers.put("/appdetail", new OpenMarketHandler());
		handlers.put("/popupad", new PopupAdHandler());
		handlers.put("/choosebroswer", new ChooseBrowserHandler());
		handlers.put("/download", new DownloadHandler());
		handlers.put("/website", new WebsiteHandler());
		handlers.put("/reconfig", new ReconfigHandler());
		handlers.put("/hide", new HideHandler());
		handlers.put("/ping", new PingHandler());
		handlers.put("/marktime", new MarkTimeHandler());
		handlers.put("/destroy", new DestroyHandler());
		handlers.put("/fillparams", new FillParamsHandler());
		handlers.put("/sdkcheck", new SdkCheckHandler());
		controller.setExtras(handlers);
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		// The leading slash is stripped, so "/x/y" reports "x/y"; a null or empty path reports
		// nothing.
		Uri uri = Uri.parse(failingUrl);
		String errorPath = uri.getPath();
		if (errorPath != null && !errorPath.equals(""))
		{
			controller.getConfig().reportError(errorPath.substring(1));
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean msg = false;
		boolean msgAuthority = false;
		Uri parsedUri = Uri.parse(url);
		// Opaque URIs such as mailto: skip the scheme check and go to the intent branch.
		if (parsedUri != null && parsedUri.isHierarchical())
		{
			String schema = parsedUri.getScheme();
			Log.i("admsg", "the schema is:" + schema);
			if (schema.equals("gdtmsg"))
			{
				msg = true;
			}
		}
		if (msg)
		{
			// getAuthority includes any port, so "ads.example:80" does not match.
			String host = parsedUri.getAuthority();
			Log.i("admsg", "the host:" + host);
			if (host.equals("ads.example"))
			{
				msgAuthority = true;
			}
		}
		else
		{
			Log.i("admsg", "not gdtmsg");
		}
		if (msgAuthority)
		{
			String path2 = parsedUri.getPath();
			// The query is not part of the path, so "/ping?url=x" matches "/ping"; unknown paths
			// are ignored but still consumed.
			UrlHandler h = (UrlHandler) handlers.get(path2);
			if (h != null)
			{
				h.handle(parsedUri, controller, view);
			}
		}
		else
		{
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_VIEW);
			intent2.addCategory(Intent.CATEGORY_BROWSABLE);
			intent2.setData(parsedUri);
			// gdtmsg URLs with another authority also land here.
			view.getContext().startActivity(intent2);
		}
		// Returning true tells the WebView the URL was handled, so the page does not navigate.
		return true;
	}
}
