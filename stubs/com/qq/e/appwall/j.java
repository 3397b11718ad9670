// Stand-in for the app wall SDK's "/closewall" handler (obfuscated com.qq.e.appwall.j): remembers the activity.
package com.qq.e.appwall;

import android.app.Activity;

public class j {
	private Activity activity;

	public j(Activity activity) {
		this.activity = activity;
	}

	public void a(Activity activity) {
		this.activity = activity;
	}
}
