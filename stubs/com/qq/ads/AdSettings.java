// Stand-in for the ad SDK's AdSettings: plain switches, all off (the SDK is disabled in this build).
package com.qq.ads;

public class AdSettings {
	private float version;
	private boolean collectBaseStation;
	private boolean fetchAd;
	private boolean collectInfo;
	private boolean enableGps;
	private boolean showAd;
	private boolean wifiOnly;

	public AdSettings(AdConfig config) {
	}

	public boolean isSdkEnabled() {
		return false;
	}

	public float getVersion() {
		return version;
	}

	public void setVersion(float version) {
		this.version = version;
	}

	public boolean isCollectBaseStation() {
		return collectBaseStation;
	}

	public void setCollectBaseStation(boolean value) {
		collectBaseStation = value;
	}

	public boolean isFetchAd() {
		return fetchAd;
	}

	public void setFetchAd(boolean value) {
		fetchAd = value;
	}

	public boolean isCollectInfo() {
		return collectInfo;
	}

	public void setCollectInfo(boolean value) {
		collectInfo = value;
	}

	public boolean isEnableGps() {
		return enableGps;
	}

	public void setEnableGps(boolean value) {
		enableGps = value;
	}

	public boolean isShowAd() {
		return showAd;
	}

	public void setShowAd(boolean value) {
		showAd = value;
	}

	public boolean isWifiOnly() {
		return wifiOnly;
	}

	public void setWifiOnly(boolean value) {
		wifiOnly = value;
	}
}
