/*
 * Shows a list dialog titled by the title parameter, offering Download, Details and Cancel, or
 * only Details and Cancel below API 8. Nothing is shown unless both title and detailurl are
 * present. PopupClickListener handles the choice by reading this handler's fields.
 */
package com.qq.ads;

import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.util.DeviceInfo;
import com.qq.e.util.StringUtil2;

public final class PopupAdHandler implements UrlHandler
{
	/**
	 * title is stored before the check, so it changes even when no dialog is shown.
	 */
	String			title;
	String			detailUrl;
	String			downloadUrl;
	/**
	 * The fields hold the latest popup's data; a later popup replaces them for any dialog still
	 * open.
	 */
	AdController	controller;

	@Override
	public final void handle(Uri uri, AdController controller, WebView sender)
	{
		title = uri.getQueryParameter("title");
		String detailUrl = uri.getQueryParameter("detailurl");
		String downloadUrl = uri.getQueryParameter("downloadurl");
		if (StringUtil2.isNotEmpty(title) && StringUtil2.isNotEmpty(detailUrl))
		{
			this.detailUrl = detailUrl;
			this.downloadUrl = downloadUrl;
			this.controller = controller;
			String lItems[];
			if (DeviceInfo.apiLevel < 8) lItems = new String[] { "详情", "取消" };
			else lItems = new String[] { "下载", "详情", "取消" };
			AlertDialog dialog = new AlertDialog.Builder(controller.getContext()).setTitle(title)
					.setItems(lItems, new PopupClickListener(this)).show();
		}
	}
}
