/*
 * Fetches a notice sized for the root activity's screen and shows it in a dialog when its text
 * differs from the last one shown. SetRoot supplies the activity and the screen size. Until it is
 * called, requests use 480x800 and nothing is shown, because a null root skips the dialog. Each
 * shown notice is cached under a width_height key that getNotice reads back. The class is a single
 * shared instance, so this state is common to every caller.
 */
package com.ixronia.Challenger.Controller;

import android.app.Activity;
import android.view.Display;

import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.dialogs.DlgNotice;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.Challenger.game.GuideManager;
import com.ixronia.Challenger.game.UsageLog;

public class NoticeManager {
	private static final NoticeManager manager = new NoticeManager();
	public static NoticeManager instance() {
		return manager;
	}
	private NoticeManager() {
	}
	
	private Activity mRootActivity;
	private int mWidth = 480;
	private int mHeight = 800;
	/**
	 * Hash of the last notice shown. It starts at -1, and an identical later reply skips the
	 * dialog for as long as the process lives.
	 */
	private int m_ContentCode = -1;
	private DTWData.DTWObject m_NoticeTxt = DTWData.instance().newDataObject();
	public void SetRoot(Activity activity) {
		mRootActivity = activity;
		if (mRootActivity != null) {
			Display display = mRootActivity.getWindowManager().getDefaultDisplay(); 
			mWidth = display.getWidth();
			mHeight = display.getHeight();
		}
	}
	public String getNotice(int width, int height) {
		return m_NoticeTxt.getStrValue(_getCacheKey(width, height));
	}
	private String _getCacheKey(int width, int height) {
		// For example, 480 by 800 gives "480_800".
		return Integer.toString(width) + "_" + Integer.toString(height);
	}
	public void RequestNotice(DTWData.IDTWDataListener listener) {
		String url = Constant.GetUrlRoot() + "/notice/";
		DTWData.DTWParams parms = new DTWData.DTWParams("w", Integer.valueOf(mWidth), "h", Integer.valueOf(mHeight));

		DTWData.instance().RemoteGet(DTWData.ApiType.RawUrl, url, parms.toBundle(), 
				"", new DTWData.IDTWDataListener(DTWData.CallPolicy_NoParseReturn | DTWData.CallPolicy_NoEncrypt) {
			public void docomplete(int c, DTWData.DTWObject data) {
				// No notice while the guide is still pending on the main screen
				if (mRootActivity instanceof Challenger) {
					if (GuideManager.instance().needGuide()) {
						return;
					}
				}
				if (c == DTWData.SUCCESS && mRootActivity != null) {
					String _c = data.toString();
					if (_c.length() > 0 && _c.hashCode() != m_ContentCode) {
						m_ContentCode = _c.hashCode();
						m_NoticeTxt.put(_getCacheKey(mWidth, mHeight), _c);
						DlgNotice.show(mRootActivity, _c);
						if (Challenger.getChallenger() != null)
							UsageLog.instance().sendMessage("POST_on", "homepage");
						else
							UsageLog.instance().sendMessage("POST_on", "login");
					}
				}
			}
		});
	} 
}
