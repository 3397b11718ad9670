/*
 * Maps the popup's list index to an action, allowing for the shorter list below API 8. There index
 * 0 is Details; otherwise index 0 is Download and index 1 is Details. Cancel does nothing. Details
 * reaches ChooseBrowserHandler through the controller's extras, using a built gdtmsg URI and a
 * null sender.
 */
package com.qq.ads;

import android.content.DialogInterface;
import android.net.Uri;

import com.qq.e.util.DeviceInfo;

final class PopupClickListener implements DialogInterface.OnClickListener
{

	final PopupAdHandler	popup;

	PopupClickListener(PopupAdHandler popup)
	{
		this.popup = popup;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (which == 0)
		{
			// 低版本没有下载项，第一项为详情
			if (DeviceInfo.apiLevel < 8)
			{
				// Uri.encode keeps the detail URL as one query value, which
				// getQueryParameter("url") decodes back in the handler.
				Uri uri = Uri.parse("gdtmsg://ads.example/a?url=" + Uri.encode(popup.detailUrl));
				UrlHandler h = (UrlHandler) popup.controller.getExtras().get("/choosebroswer");
				h.handle(uri, popup.controller, null);
			}
			else
			{
				// Any exception from the lookup or the call, including a missing handler, is
				// swallowed.
				try
				{
					Uri uri = Uri.parse("gdtmsg://ads.example/download?url=" + Uri.encode(popup.downloadUrl) + "&apptitle=" + Uri.encode(popup.title));
					UrlHandler h = (UrlHandler) popup.controller.getExtras().get("/appdownload");
					h.handle(uri, popup.controller, null);
				}
				catch (Exception e)
				{
				}
			}
		}
		else if (which == 1 && DeviceInfo.apiLevel >= 8)
		{
			Uri uri = Uri.parse("gdtmsg://ads.example/a?url=" + Uri.encode(popup.detailUrl));
			UrlHandler h = (UrlHandler) popup.controller.getExtras().get("/choosebroswer");
			h.handle(uri, popup.controller, null);
		}
	}
}
