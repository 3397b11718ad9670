/*
 * Hosts the view returned by h.d() inside a full-screen, title-less vertical layout. The view is
 * added in onResume and removed in onPause, so the layout holds it only while the activity is in
 * the foreground. Each resume also makes sure the view's handler map has a "/closewall" entry tied
 * to this activity. Back-key presses go to the page as a script call while the view's c flag is
 * set, and otherwise finish the activity.
 */
package com.qq.e.appwall;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.qq.e.appwall.a.b;

import java.util.Map;

public class AppwallActivity extends Activity {

	private i adView;
	private LinearLayout layout;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before setContentView; Android rejects window features that are requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(layoutParam);

		boolean isCheck = true;
		int permissionInternet = checkCallingOrSelfPermission(Manifest.permission.INTERNET);
		if ((isCheck && permissionInternet == -1)) {
			isCheck = false;
		}
		if (isCheck) {
			int permissionAccessNetworkState = checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
			if (permissionAccessNetworkState == -1) {
				isCheck = false;
			}
		}
		if (isCheck) {
			int permissionReadPhoneState = checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
			if (permissionReadPhoneState == -1) {
				isCheck = false;
			}
		}
		if (isCheck) {
			// return 值 -1 => PERMISSION_DENIED
			// return 值 0 => PERMISSION_GRANTED
			checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		}
		// 是否配置了AdService
		Intent adServiceIntent = new Intent();
		adServiceIntent.setClass(this, AdService.class);
		getPackageManager().resolveService(
				adServiceIntent, PackageManager.MATCH_DEFAULT_ONLY);
		setContentView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays false for other keys, and after finish, so the system's default key handling still
		// runs in those cases.
		boolean handled = false;
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (adView.c) {
					// Lets the page handle back itself; returning true consumes the key so the
					// activity stays open.
					adView.loadUrl("javascript:GAppWall.backNotify()");
					handled = true;
				} else {
					finish();
				}
			}
		} catch (Exception e) {
		}

		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Empties the layout so that onResume starts from no children when it adds the view again.
		layout.removeAllViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view is fetched again on every resume rather than kept from onCreate.
		adView = h.d();
		b.a("oncreate:", "init");
		Map handlers = adView.a.a;
		// Creates the entry the first time; later resumes pass this activity to the existing
		// entry, so it refers to the current instance.
		if (handlers.get("/closewall") == null) {
			handlers.put("/closewall", new j(this));
		} else {
			((j) handlers.get("/closewall")).a(this);
		}
		// Runs a() on the view before adding it to the layout.
		adView.a();
		layout.addView(adView);
	}
}
