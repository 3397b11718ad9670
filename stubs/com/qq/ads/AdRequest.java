// Stand-in for the ad SDK's AdRequest: holds the refresh interval (-1 when unset); no test ad, no key values.
package com.qq.ads;

import java.util.Map;

public class AdRequest {
	private int refresh = -1;

	public AdRequest() {
	}

	public void setRefresh(int seconds) {
		refresh = seconds;
	}

	public int getRefresh() {
		return refresh;
	}

	public boolean getTestAd() {
		return false;
	}

	public Map<String, String> getKeyValues() {
		return null;
	}
}
