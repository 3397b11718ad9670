/*
 * Bridges game messages to Umeng analytics and social sharing through one shared instance. init
 * stores the activity that every call uses and refreshes the online config. Each message handler
 * reads its arguments from the Message Bundle. startWeiBo stores the semicolon-separated platform
 * list, and SendWeibo later shares text and an image to those platforms through doshare, so
 * startWeiBo must run first. UMonEvent and UMonEventwithlable forward event IDs to MobclickAgent.
 */
package com.ixronia.Challenger.util;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.ShareImage;
import com.umeng.socialize.common.SocializeConfig;
import com.umeng.socialize.controller.OauthHelper;
import com.umeng.socialize.controller.SocializeController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class UmengUtils {
	private static final UmengUtils s_umengUitls = new UmengUtils();
	private Activity mRootActivity = null;
	private String[] mplatforms = null;

	private UmengUtils() {
	}

	public void init(Activity root) {
		mRootActivity = root;
		MobclickAgent.updateOnlineConfig(mRootActivity);
	}

	public static UmengUtils instance() {
		return s_umengUitls;
	}

	public String getWebParamStringForKey(String key) {
		String sValue = MobclickAgent.getConfigParams(mRootActivity, key);
		// An empty online value is replaced by fixed placeholder text, so callers get a non-empty
		// string.
		if (sValue.length() <= 0)
			sValue = "请稍候";
		return sValue;
	}

	private String[] String2arr(String platformtext) {
		int nPos = platformtext.indexOf(";");
		ArrayList<String> arrplat = new ArrayList<String>();
		// Splits on ';', so "sina;qq" gives ["sina", "qq"]. Because the test is nPos > 0, a
		// separator at position 0 ends splitting: "a;;b" gives ["a", ";b"], and an empty input
		// gives one empty entry.
		while (nPos > 0) {
			arrplat.add(platformtext.substring(0, nPos));
			platformtext = platformtext.substring(nPos + 1);
			nPos = platformtext.indexOf(";");
		}
		arrplat.add(platformtext);
		String[] platforms = new String[arrplat.size()];
		for (int i = 0; i < platforms.length; i++) {
			platforms[i] = arrplat.get(i);
		}
		return platforms;
	}

	public void startWeiBo(Message msg) {
		Bundle bundle = msg.getData();
		String platformtext = bundle.getString("platforms");
		mplatforms = null;
		mplatforms = String2arr(platformtext);
	}

	private void doshare(String content, String imgpath) {

		// String2arr always yields at least one entry, so this holds whenever startWeiBo has run.
		if (mplatforms.length > 0) {

			// 首先初始化sdk
			final SocializeController controller = SocializeController
					.getController(
							"android",
							SocializeController.RequestType.SOCIAL);
			controller.setShareContent(content);

			// When neither the file decode nor the asset fallback gives a bitmap, no image is set
			// and the share carries text only.
			Bitmap bitmap = BitmapUtil.decodeBitmap(imgpath);
			if (bitmap != null) {
				ShareImage shareImage = new ShareImage(mRootActivity, bitmap);
				controller.setShareImage(shareImage);
			} else {
				// fall back to an asset with the same file name
				InputStream is = null;
				try {
					AssetManager asm = mRootActivity.getAssets();
					is = asm.open(StringUtil.getNamePart(imgpath));

				} catch (IOException e) {
					e.printStackTrace();
				}
				if (is != null) {
					try {
						bitmap = null;
						bitmap = BitmapFactory.decodeStream(is);
					} catch (Exception e) {
						bitmap = null;
					}
					if (bitmap != null) {
						ShareImage shareImage = new ShareImage(mRootActivity,
								bitmap);

						controller.setShareImage(shareImage);
					}
				}
			}
			// 设置少量配置就可以啦
			SocializeConfig socializeConfig = new SocializeConfig();
			OauthHelper.SHARE_MEDIA[] arrMedia = new OauthHelper.SHARE_MEDIA[mplatforms.length];
			for (int i = 0; i < mplatforms.length; i++) {
				String sItemString = mplatforms[i];
				// Names are compared ignoring case; "qq" selects TENCENT and any unknown name
				// falls back to SINA, so no slot in the array is left null.
				if (sItemString.equalsIgnoreCase("qzone")) {
					arrMedia[i] = OauthHelper.SHARE_MEDIA.QZONE;
				} else if (sItemString.equalsIgnoreCase("sina")) {
					arrMedia[i] = OauthHelper.SHARE_MEDIA.SINA;
				} else if (sItemString.equalsIgnoreCase("qq")) {
					arrMedia[i] = OauthHelper.SHARE_MEDIA.TENCENT;
				} else if (sItemString.equalsIgnoreCase("renren")) {
					arrMedia[i] = OauthHelper.SHARE_MEDIA.RENREN;
				} else if (sItemString.equalsIgnoreCase("douban")) {
					arrMedia[i] = OauthHelper.SHARE_MEDIA.DOUBAN;
				} else {
					arrMedia[i] = OauthHelper.SHARE_MEDIA.SINA;
				}
			}
			socializeConfig.setPlatforms(arrMedia);
			// Location, comment, mail and SMS entries are turned off, leaving only the listed
			// platforms in the share panel.
			socializeConfig.setDefaultShareLocation(false);
			socializeConfig.setDefaultShareComment(false);
			socializeConfig.setShareMail(false);
			socializeConfig.setShareSms(false);
			controller.setConfig(socializeConfig);
			controller.openShare(mRootActivity);
		}
	}

	public void SendWeibo(Message msg) {
		Bundle bundle = msg.getData();
		String msgstring = bundle.getString("msgstring");
		String imagePath = bundle.getString("imagePath");

		doshare(msgstring, imagePath);
	}

	public void UMonEvent(Message msg) {
		Bundle bundle = msg.getData();
		String eventid = bundle.getString("eventid");
		MobclickAgent.onEvent(mRootActivity, eventid);
	}

	public void UMonEventwithlable(Message msg) {
		Bundle bundle = msg.getData();
		String eventid = bundle.getString("eventid");
		String lable = bundle.getString("lable");
		MobclickAgent.onEvent(mRootActivity, eventid, lable);
	}

}
