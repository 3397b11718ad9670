/*
 * Handles an ad click URI by opening its "url" query parameter with an ACTION_VIEW intent. An
 * optional "browser" parameter of the form package:class targets that activity directly when it is
 * among the intent's handlers. Otherwise startBrowser launches the default handler, or the first
 * matching activity when resolution yields only the system chooser. If that fails, it falls back
 * to an untargeted startActivity.
 */
package com.qq.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.qq.e.util.StringUtil2;

import java.util.List;

public final class WebsiteHandler implements UrlHandler {
	
	// Opens the intent with the default handler, else with the first matching activity.
	private static void startBrowser(Intent intent,Context c){
		try{
			PackageManager pm = c.getPackageManager();
			
	    	intent.addCategory(Intent.CATEGORY_DEFAULT);
        	ResolveInfo ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    	// ResolverActivity is what resolveActivity returns when there is no single default, so
	    	// that case falls through to the first queried match instead.
	    	if(ri!=null&&ri.activityInfo!=null&&ri.activityInfo.name!=null&&!ri.activityInfo.name.equals("com.android.internal.app.ResolverActivity"))
	    	{
	    		ComponentName cn = new ComponentName(ri.activityInfo.packageName,ri.activityInfo.targetActivity);
	    		intent.setComponent(cn);
	    		c.startActivity(intent);
	    		return;
	    	}
	    	else
	    	{
	    		List<ResolveInfo> ris = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); 
		    	// An empty result throws here, which drops into the catch and its plain
		    	// startActivity fallback.
		    	ResolveInfo r = ris.get(0);
		    	if(r!=null)
		    	{
		    		ComponentName cn = new ComponentName(r.activityInfo.packageName,r.activityInfo.name);
		    		intent.setComponent(cn);
		    		c.startActivity(intent);
		    	}
	    	}
    	}catch(Exception e){
    		try{
    			// Errors from this last attempt are swallowed, so a click with no handler does
    			// nothing.
    			c.startActivity(intent);
    		}catch(Exception e1){}
    	}
	}

	// Tells whether the given activity is one of those that handle the intent.
	private static boolean handlesIntent(Intent intent, String pkg, String cls, Context c){
		// Flags of 0 list all matching activities, not just those in the default category.
		List<ResolveInfo> ris = c.getPackageManager().queryIntentActivities(intent, 0);
		if(ris == null)
			return false;
		for(ResolveInfo r : ris){
			ActivityInfo ai = r.activityInfo;
			if(ai != null && pkg.equals(ai.packageName) && cls.equals(ai.name))
				return true;
		}
		return false;
	}

	@Override
	public final void handle(Uri clickUri, AdController adController, WebView view) {
		String url = clickUri.getQueryParameter("url");
		String browser = clickUri.getQueryParameter("browser");
		// Without a url parameter the click is ignored.
		if (StringUtil2.isNotEmpty(url)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			if(StringUtil2.isNotEmpty(browser)){
				// A value without a ':' makes temp[1] throw, and the catch then falls back to
				// startBrowser.
				String[] temp = browser.split(":");
				try{
					String pkg = temp[0];
					String cls = temp[1];
					// The named component is used only if it handles the intent, and any other
					// browser value goes through startBrowser.
					if(handlesIntent(intent,pkg,cls,adController.getContext())){
						intent.setComponent(new ComponentName(pkg,cls));
						adController.getContext().startActivity(intent);
					}else{
						startBrowser(intent,adController.getContext());
					}
				}catch(Exception e){
					startBrowser(intent,adController.getContext());
				}
			}else{
				startBrowser(intent,adController.getContext());
			}
			
		}
	}
}
