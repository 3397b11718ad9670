/*
 * WebView that hosts the ad page, sized from AdSize in dp and hidden when the parent cannot fit
 * it. pause and resume switch JavaScript off and on around WebView's onPause and onResume. Those
 * two are called by reflection, so a missing method is ignored. loadHtml loads the controller's
 * page against a fixed base URL.
 */
package com.qq.ads;

import android.content.Context;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import java.lang.reflect.Method;

public final class AdWebView extends WebView
{
	/**
	 * Size in dp; when null, default measuring is used.
	 */
	AdSize	adSize;

	public AdWebView(Context context, AdSize adSize)
	{
		super(context);
		this.adSize = adSize;
	}

	public final void pause()
	{
		// JavaScript is turned off before pausing, and resume turns it back on only after
		// onResume, in mirror order.
		getSettings().setJavaScriptEnabled(false);
		try
		{
			// A NoSuchMethodException or any failure while invoking is swallowed, leaving only the
			// JavaScript toggle.
			Method method = WebView.class.getMethod("onPause", new Class[0]);
			method.invoke(this);
		}
		catch (NoSuchMethodException e)
		{
		}
		catch (Exception e)
		{
		}
	}

	public final void loadHtml(String html)
	{
		// The base URL gives the page an origin for relative links; no history URL is passed.
		loadDataWithBaseURL("http://ads.example/", html, "text/html", "utf-8", null);
	}

	public final void resume()
	{
		try
		{
			Method method = WebView.class.getMethod("onResume", new Class[0]);
			method.invoke(this);
		}
		catch (NoSuchMethodException e)
		{
		}
		catch (Exception e)
		{
		}
		getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Edit mode in a layout preview uses default measuring.
		if (isInEditMode())
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else
		{
			if (adSize == null) // 异常情况
			{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			else
			{
				int widthMode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);
				int widthSize = android.view.View.MeasureSpec.getSize(widthMeasureSpec);

				int heightMode = android.view.View.MeasureSpec.getMode(heightMeasureSpec);
				int heightSize = android.view.View.MeasureSpec.getSize(heightMeasureSpec);

				float density = getContext().getResources().getDisplayMetrics().density;

				// Example: 320x50 at density 2 gives 640x100 px.
				int requiredWidth = (int) (adSize.getWidth() * density);
				int requiredHeight = (int) (adSize.getHeight() * density);
				// Width gets 6 dp of slack; at density 2, 640 px fits any limit of 628 px or more.
				// UNSPECIFIED mode means no limit, through Integer.MAX_VALUE. Height gets no
				// slack.
				if ((requiredWidth - (density * 6)) > ((widthMode != MeasureSpec.AT_MOST && widthMode != MeasureSpec.EXACTLY) ? Integer.MAX_VALUE : widthSize)
						|| requiredHeight > ((heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.EXACTLY) ? heightSize : Integer.MAX_VALUE))
				{
					// The adview will not fit within the measure spec, so hide
					// the ad view.
					setVisibility(GONE);
					// When hidden, the offered spec sizes are reported back unchanged.
					setMeasuredDimension(widthSize, heightSize);
				}
				else
				{
					setMeasuredDimension(requiredWidth, requiredHeight);
				}
			}
		}
	}

	@Override
	public final void setDownloadListener(DownloadListener listener)
	{
		super.setDownloadListener(listener);

	}

}
