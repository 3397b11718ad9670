/*
 * Runs a Umeng update check for the activity given to init, which must be set before CheckUpdate.
 * Updates are checked on any network and never pop up by themselves; the listener shows the update
 * dialog only for status 0 and ignores every other result.
 */
package com.ixronia.Challenger.util;

import android.app.Activity;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UpdateUtil 
{
	private static final UpdateUtil manager = new UpdateUtil();
	private Activity mRootActivity = null;
	
	private UpdateUtil()
	{
		
	}

	public static UpdateUtil instance()
	{
		return manager;
	}
	
	public void init(Activity root)
	{
		mRootActivity = root;
	}
	
	private void umcheckUpdate() {

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int arg0, UpdateResponse arg1) {
				switch (arg0) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(mRootActivity,
							arg1);
					break;
				default:
					break;
				}
			}
		});

		UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {

			@Override
			public void OnDownloadEnd(int result) {

			}
		});

		// Starts the check; the result arrives later in the listener above.
		UmengUpdateAgent.update(mRootActivity);
	}

	public void CheckUpdate() {
			umcheckUpdate();
	}
}
