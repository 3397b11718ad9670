// Stand-in for Umeng share's SocializeConfig: accepts the settings and keeps nothing (sharing does nothing here).
package com.umeng.socialize.common;

import com.umeng.socialize.controller.OauthHelper;

public class SocializeConfig {
	public SocializeConfig() {
	}

	public void setPlatforms(OauthHelper.SHARE_MEDIA... platforms) {
	}

	public void setDefaultShareLocation(boolean enabled) {
	}

	public void setDefaultShareComment(boolean enabled) {
	}

	public void setShareMail(boolean enabled) {
	}

	public void setShareSms(boolean enabled) {
	}
}
