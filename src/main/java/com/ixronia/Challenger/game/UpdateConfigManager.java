/*
 * Checks a server for a newer configuration version and, when one is offered, downloads it into
 * the shared DTW_UpdateConfig instance. update sends the current version mConfig.v as "cv". A
 * successful reply with a non-empty "url" chains to _downloadConfig, which fetches that url and
 * parses its body under the version the server returned before the caller's listener is notified.
 */
package com.ixronia.Challenger.game;

import android.os.Bundle;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTW_UpdateConfig;

public class UpdateConfigManager
{
	 private DTW_UpdateConfig mConfig = null;
	 
	 public UpdateConfigManager() {
		this.mConfig = DTW_UpdateConfig.instance();
	 }
	 
	 public DTW_UpdateConfig GetUpdateConfig() {
			return this.mConfig;
	 }
	 
	 public void _downloadConfig(final String cv, String url, final DTWData.IDTWDataListener listener) {	
		 // The policy flags ask for the raw response, with no public parameters and no encryption,
		 // so data.toString() is the downloaded text.
		 DTWData.instance().RemoteGet(DTWData.ApiType.RawUrl, url, null, "", new DTWData.IDTWDataListener(DTWData.CallPolicy_NoParseReturn|DTWData.CallPolicy_NoPublicParam|DTWData.CallPolicy_NoEncrypt) {

				@Override
				public void docomplete(int c, DTWData.DTWObject data) {		
					// The body is parsed whatever the code c is, and before the listener runs, so
					// the listener already sees the updated config.
					mConfig.ParseString(cv, data.toString());
					if (listener != null) listener.docomplete(c, data);
				}
		    });
	 }

	 public void update(final DTWData.IDTWDataListener listener) {
			String base_url;

			if (AppUtils.instance().isDebug())
				base_url = "http://1.api.game.example/api/check_config_update.php";
			else
				base_url = "http://api.game.example/api/check_config_update.php";

			Bundle params = new DTWData.DTWParams("cv", mConfig.v).toBundle();

			DTWData.instance().RemoteGet(DTWData.ApiType.RawUrl, base_url, params, "", new DTWData.IDTWDataListener() {

				@Override
				public void docomplete(int c, DTWData.DTWObject data) {		
					if (c == DTWData.SUCCESS && data.getStrValue("url").length() > 0) {	
						_downloadConfig(data.getStrValue("cv"), data.getStrValue("url"), listener);					
					}
					else if (2 == c) {
						if (listener != null) listener.docomplete(c, data);
					}
					else {
						if (listener != null) listener.docomplete(DTWData.ERROR, data);
					}
				}
		    });
		}
}
