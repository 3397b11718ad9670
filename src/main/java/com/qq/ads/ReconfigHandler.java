/*
 * Replaces the config's settings when the page sends a higher version than the current one. A new
 * AdSettings takes each of six flags from its query parameter when that parameter is present, and
 * otherwise copies it from the current settings. Equal or lower versions change nothing. Example:
 * current version 1.0 and "version=1.5&showad=false" give showAd false, the five other flags
 * copied, and version 1.5.
 */
package com.qq.ads;

import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.util.StringUtil2;

/**
 * /reconfig 处理类 version 高于当前版本时按 cellectbs、fetchad、cellectinfo、enablegps、showad、wifionly
 * 更新配置，未给出的参数沿用当前配置
 */
public final class ReconfigHandler implements UrlHandler
{
	@Override
	public final void handle(Uri uri, AdController controller, WebView sender)
	{
		// A missing or non-numeric version throws NullPointerException or NumberFormatException
		// out of the handler.
		float currentNewVersion = Float.parseFloat(uri.getQueryParameter("version"));
		if (currentNewVersion > controller.getConfig().getSettings().getVersion())
		{
			
			// A fresh object, so the current settings stay readable as defaults while this one is
			// filled.
			AdSettings settings = new AdSettings(controller.getConfig());
			settings.setVersion(currentNewVersion);
			
			AdSettings defaultSettings = controller.getConfig().getSettings();
			String cellectbs = uri.getQueryParameter("cellectbs");
			String fetchad = uri.getQueryParameter("fetchad");
			String cellectinfo = uri.getQueryParameter("cellectinfo");
			String enablegps = uri.getQueryParameter("enablegps");
			String showad = uri.getQueryParameter("showad");
			String wifionly = uri.getQueryParameter("wifionly");
			// Boolean.parseBoolean gives true only for "true" in any case, so "1" or "yes" turns a
			// flag off.
			if (StringUtil2.isNotEmpty(cellectbs))
			{
				settings.setCollectBaseStation(Boolean.parseBoolean(cellectbs));
			}
			else
			{
				settings.setCollectBaseStation(defaultSettings.isCollectBaseStation());
			}
			if (StringUtil2.isNotEmpty(fetchad))
			{
				settings.setFetchAd(Boolean.parseBoolean(fetchad));
			}
			else
			{
				settings.setFetchAd(defaultSettings.isFetchAd());
			}
			if (StringUtil2.isNotEmpty(cellectinfo))
			{
				settings.setCollectInfo(Boolean.parseBoolean(cellectinfo));
			}
			else
			{
				settings.setCollectInfo(defaultSettings.isCollectInfo());
			}
			if (StringUtil2.isNotEmpty(enablegps))
			{
				settings.setEnableGps(Boolean.parseBoolean(enablegps));
			}
			else
			{
				settings.setEnableGps(defaultSettings.isEnableGps());
			}
			if (StringUtil2.isNotEmpty(showad))
			{
				settings.setShowAd(Boolean.parseBoolean(showad));
			}
			else
			{
				settings.setShowAd(defaultSettings.isShowAd());
			}
			if (StringUtil2.isNotEmpty(wifionly))
			{
				settings.setWifiOnly(Boolean.parseBoolean(wifionly));
			}
			else
			{
				settings.setWifiOnly(defaultSettings.isWifiOnly());
			}
			// Installed only after the version and all six flags are set.
			controller.getConfig().setSettings(settings);
		}
	}
}
