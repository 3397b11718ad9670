// Stand-in for the ad SDK's AdConfig: keeps the current AdSettings in memory (never null); refresh and
// reportError do nothing.
package com.qq.ads;

import android.content.Context;

public class AdConfig {
	private AdSettings settings;

	public AdConfig(Context context) {
		settings = new AdSettings(this);
	}

	public AdSettings getSettings() {
		return settings;
	}

	public void setSettings(AdSettings settings) {
		if (settings != null) {
			this.settings = settings;
		}
	}

	public void refresh() {
	}

	public void reportError(String path) {
	}
}
