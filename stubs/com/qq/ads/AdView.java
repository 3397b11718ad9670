// Stand-in for the ad SDK's AdView: an empty view that stays GONE. fetchAd does nothing, so no
// AdController is built and the network is never touched.
package com.qq.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AdSize adSize, String posId) {
		super(context);
		setVisibility(GONE);
	}

	public void fetchAd(AdRequest request) {
	}

	public void showAd() {
	}

	public void hideAd() {
		setVisibility(GONE);
	}

	public void clearAdWebView() {
	}

	public void LoadJs(String script) {
	}

	public boolean isBasestopAccess() {
		return false;
	}
}
