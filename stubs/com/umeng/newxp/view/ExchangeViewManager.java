// Stand-in for Umeng app exchange's ExchangeViewManager: addView shows nothing in this build.
package com.umeng.newxp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {
	public ExchangeViewManager(Context context, ExchangeDataService service) {
	}

	// A single overload on purpose: callers pass a null parent.
	public void addView(int type, ViewGroup parent, Drawable... drawables) {
	}
}
