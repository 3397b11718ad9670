// Stand-in for Umeng share's SocializeController: openShare shows nothing and every setter does nothing.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.ShareImage;
import com.umeng.socialize.common.SocializeConfig;

public class SocializeController {
	public enum RequestType {
		SOCIAL
	}

	private SocializeController() {
	}

	public static SocializeController getController(String descriptor, RequestType type) {
		return new SocializeController();
	}

	public void setShareContent(String content) {
	}

	public void setShareImage(ShareImage image) {
	}

	public void setConfig(SocializeConfig config) {
	}

	public void openShare(Activity activity) {
	}
}
