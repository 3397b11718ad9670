/*
 * Builds the HTML page that loads an ad into a web view. The constructor gathers device and app
 * fields into a parameter map once. buildHtml then wraps those fields, the ad size, the position
 * id, the settings and the request options into a script that assigns a JavaScript object, and
 * appends a tag for the remote sdk.js. Handlers reach the ad view, its context, the shared config
 * and the handler map through this controller. reportStats sends timing counters until close is
 * called.
 */
package com.qq.ads;

import android.content.Context;

import com.qq.e.util.ApiParams;
import com.qq.e.util.DeviceInfo;
import com.qq.e.util.StatCounters;
import com.qq.e.util.UrlConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AdController
{
	/**
	 * Created once from the construction context; buildScript refreshes it, and ReconfigHandler
	 * installs new settings on it.
	 */
	private AdConfig	config;
	private AdView		adView;
	/**
	 * Set by close, which ShowHandler calls, and checked by reportStats.
	 */
	private boolean		closed;
	private Context		context;
	/**
	 * Holds the path-to-handler map that AdWebViewClient registers, so PopupClickListener can look
	 * up other handlers.
	 */
	private Map			extras;
	private AdSize		adSize;
	private String		posId;
	/**
	 * Device and app fields read once and written into every page script; buildScript casts each
	 * value to String.
	 */
	private HashMap		params;

	public AdController(Context context, AdSize adSize, String pos)
	{
		// A null size falls back to a default AdSize.
		if (adSize == null) adSize = new AdSize();
		else
		{
			adSize.getType().equals("smart_banner");
		}
		this.context = context;
		this.adSize = adSize;
		this.posId = pos;
		this.config = new AdConfig(this.context);
		if (params == null) params = new HashMap();
		// DeviceInfo is initialised with the context before any of its getters below are read.
		DeviceInfo.init(this.context);
		params.put("uid", DeviceInfo.getUid(this.context));
		params.put("mv", DeviceInfo.getMv(this.context));
		params.put("lg", DeviceInfo.getLanguage());
		// Numbers become strings by concatenation with an empty string, matching the String casts
		// in buildScript.
		params.put("w", "" + DeviceInfo.getScreenWidth(this.context));
		params.put("h", "" + DeviceInfo.getScreenHeight(this.context));
		params.put("an", DeviceInfo.getAppName(this.context));
		params.put("dd", "" + DeviceInfo.getDensity(this.context));
		params.put("did", DeviceInfo.getDeviceId(this.context));
		params.put("apil", "" + DeviceInfo.apiLevel);
		params.put("md", DeviceInfo.model);
		params.put("sdkv", "1.1");
		putSystemInfo(params);
		// Marks the request start; MarkTimeHandler later returns this value to the page in
		// GDTMOB.timepot.
		StatCounters.requestStartTime = System.currentTimeMillis();
	}

	/**
	 * Produces one script element that sets window['GDTMOBDATA'] to an object literal. It holds
	 * the constructor's params, then width, position id (sent as both pubid and posid), height,
	 * type, the sdke flag, the request options and, optionally, ApiParams output. For example,
	 * params {uid:"u1"} with a 320x50 ad give "<script>window['GDTMOBDATA'] =
	 * {'uid':'u1','adw':'320',...". The entries from params come in HashMap order.
	 */
	private String buildScript(AdRequest request)
	{
		
		StringBuilder script = new StringBuilder("<script>window['GDTMOBDATA'] = {");
		Iterator it = this.params.entrySet().iterator();
		Map.Entry entry;
		while (it.hasNext())
		{
			entry = (Map.Entry) it.next();
			script.append("'" + (String) entry.getKey() + "':'" + (String) entry.getValue() + "',");
		}
		// Each params entry ends with a comma, so these fixed keys follow directly; sdke is
		// written unquoted, so JavaScript reads it as a boolean.
		script.append("'adw':'" + this.adSize.getWidth() + "',").append("'pubid':'" + posId + "',").append("'posid':'" + posId + "',").append("'adh':'" + adSize.getHeight() + "',")
				.append("'adtype':'" + adSize.getType() + "',").append("'sdke':" + this.config.getSettings().isSdkEnabled());
		// sdke is read before this refresh, while the base-station check below reads the settings
		// after it.
		this.config.refresh();
		// The leading comma separates the request options from sdke; buildRequestParams never ends
		// with a comma.
		script.append("," + buildRequestParams(request));
		// The adView check is reached only when base-station collection is on, so adView must be
		// set by then.
		if (this.config.getSettings().isCollectBaseStation() && this.adView.isBasestopAccess()) script.append("," + ApiParams.getParams(this.context));
		script.append("};</script>");
		return script.toString();
	}

	/**
	 * Adds operating-system, operator and location fields to the given map. It fills the
	 * constructor's params and also a fresh map in buildParams, so those values are read again on
	 * each buildParams call.
	 */
	private void putSystemInfo(Map params)
	{
		params.put("so", DeviceInfo.getSo(this.context));
		params.put("pn", DeviceInfo.getPn(this.context));
		params.put("dn", DeviceInfo.getDn(this.context));
		params.put("op", DeviceInfo.getOperator(this.context));
		params.put("lat", DeviceInfo.getLatitude());
		params.put("lng", DeviceInfo.getLongitude());
	}

	/**
	 * Returns comma-separated entries without braces or a trailing comma. Example: testAd true,
	 * refresh 30 and keyValues {k:"v"} give 'testad':'true','rf':'30','k':'v'. A refresh of -1
	 * leaves out rf.
	 */
	private static String buildRequestParams(AdRequest request)
	{
		StringBuilder sb = new StringBuilder("");
		sb.append("'testad':'" + request.getTestAd() + "'");
		if (request.getRefresh() == -1) sb.append("");
		else sb.append(",'rf':'" + request.getRefresh() + "'");
		String str = "";
		if (request.getKeyValues() != null)
		{
			// 分隔前面的参数，没有键值时会随末尾逗号一起去掉
			sb.append(",");
			Iterator it = request.getKeyValues().entrySet().iterator();
			Map.Entry entry;
			while (it.hasNext())
			{
				entry = (Map.Entry) it.next();
				sb.append("'" + (String) entry.getKey() + "':'" + entry.getValue() + "',");
			}
			str = sb.substring(0, sb.length() - 1);
		}
		else str = sb.toString();
		return str;
	}

	/**
	 * The data script comes before the sdk.js tag, so GDTMOBDATA is set when sdk.js runs. The tag
	 * string closes body itself, which is why body is opened here but not closed.
	 */
	public final String buildHtml(AdRequest request)
	{
		String script = buildScript(request);
		String str = "</body><script src=" + UrlConfig.getScriptBaseUrl() + "1.1/sdk.js" + UrlConfig.getScriptSuffix() + "></script>";
		String html = "<html><head></head><body>" + script + str + "</html>";
		return html;
	}

	public final void close()
	{
		closed = true;
	}

	public final void setAdView(AdView adView)
	{
		this.adView = adView;
	}

	public final void setExtras(Map map)
	{
		extras = map;
	}

	public final AdConfig getConfig()
	{
		return config;
	}

	public final AdView getAdView()
	{
		return adView;
	}

	/**
	 * Uses the ad view's context, not the constructor's, so setAdView must have been called.
	 */
	public final Context getContext()
	{
		return adView.getContext();
	}

	/**
	 * Returns freshly read system fields plus ApiParams output as the body of an object literal
	 * for FillParamsHandler. Each system entry ends with a comma, so the ApiParams text follows
	 * directly.
	 */
	public final String buildParams()
	{
		Map params = new HashMap();
		putSystemInfo(params);
		Iterator it = params.entrySet().iterator();
		Map.Entry entry;
		StringBuilder script = new StringBuilder();
		while (it.hasNext())
		{
			entry = (Map.Entry) it.next();
			script.append("'" + (String) entry.getKey() + "':'" + (String) entry.getValue() + "',");
		}
		script.append(ApiParams.getParams(context));
		return script.toString();
	}

	public final Map getExtras()
	{
		return extras;
	}

	/**
	 * Sends one background GET carrying adInterfaceTime and showTime as parameters 1 and 2, only
	 * while close has not been called.
	 */
	public final void reportStats()
	{
		if (!closed)
		{
			String urlString = "http://stats.example/cgi-bin/r.cgi?flag1=175&flag2=379&flag3=2&1=" + StatCounters.adInterfaceTime;
			urlString += ("&2=" + StatCounters.showTime);
			new HttpPingThread(urlString).start();
		}
	}
}
