// Stand-in for Umeng share's OauthHelper: only its SHARE_MEDIA platform names are used.
package com.umeng.socialize.controller;

public class OauthHelper {
	public enum SHARE_MEDIA {
		QZONE, SINA, TENCENT, RENREN, DOUBAN
	}

	private OauthHelper() {
	}
}
