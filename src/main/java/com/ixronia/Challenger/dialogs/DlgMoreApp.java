/*
 * Shows a dimmed, full-screen dialog that lists up to three recommended apps, plus a button that
 * opens an app wall through showMoreApps. Only one dialog is tracked, in a static field. Close
 * dismisses it and clears that field, and the dismiss listener then releases the background
 * bitmaps loaded through the shared DlgBMHelper. Tapping a row logs the tap, closes the dialog,
 * calls Challenger's innerPause and opens the row's "url" with an ACTION_VIEW intent.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qq.e.appwall.GdtAppwall;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;
import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.adapters.ApphostAdapter;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.util.UmengUtils;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 包更多应用推荐
 * 
 */
public class DlgMoreApp {

	/**
	 * Shared by every show call; it records each background id it loads so that the dismiss
	 * listener unloads exactly those.
	 */
	private static DlgUtil.DlgBMHelper mBMHelper = new DlgUtil.DlgBMHelper();
	private static Dialog dialog = null;
	
	static int s_Wall = -1; //-1：随机 1：GdtAppwall 2：友盟

	private static void Close() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	public static void show(final Context context, final ArrayList<HashMap<String, String>> appArrayList) {
		AppUtils.gc();
		// Returns early while a dialog is still showing, so repeated calls don't stack dialogs; a
		// reference that is non-null but not showing is simply replaced.
		if((dialog!=null)&&(dialog.isShowing())) return;
		
		dialog = new Dialog(context, R.style.NobackDialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Sets the dim flag together with dimAmount 0.5, so the content behind the dialog is
		// darkened by half.
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);

		LayoutInflater factory = LayoutInflater.from(context);
		final View view = factory.inflate(R.layout.dlg_app_more, null);

		ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setContentView(view, lay);
		dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);

		dialog.show();
		// Every path through Close reaches this listener, because Close calls dismiss, so the
		// pooled bitmaps are released however the dialog ends.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mBMHelper.UnloadAll();
				AppUtils.gc();
			}
		});

		// These lookups go through the dialog, so they must come after setContentView; each load
		// adds one reference in DlgUtil's pool.
		dialog.findViewById(R.id.dlg_layout).setBackgroundDrawable(mBMHelper.LoadBMDrawable(R.drawable.more_app_bg));
		dialog.findViewById(R.id.img_more_app).setBackgroundDrawable(mBMHelper.LoadBMDrawable(R.drawable.btn_more_app));

		ListView appListView = (ListView) view.findViewById(R.id.lv_app_more);
		final ApphostAdapter adapter = new ApphostAdapter(context, appArrayList);
		appListView.setAdapter(adapter);
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Tags the event with the row position, for example position 1 sends
				// "more_app_item_btn_1".
				UsageLog.instance().sendMessage("more_app_item_btn_" + position);

				DlgMoreApp.Close();

				Challenger.getChallenger().innerPause();

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse((String) adapter.getItem(position).get("url"));
				i.setData(content_url);
				context.startActivity(i);
			}
		});
		view.findViewById(R.id.btn_more_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The wall opens before Close runs, and Close's dismiss then unloads this dialog's
				// bitmaps.
				showMoreApps(context);
				DlgMoreApp.Close();
				UsageLog.instance().sendMessage("more_app_btn");
			}
		});
		// Taps on the root layout close the dialog; children with their own click listeners, such
		// as the list rows and the button, take their taps first.
		view.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DlgMoreApp.Close();
			}
		});
	}

	public static void showMoreApps(Context context) {

		// The wall choice is made only while s_Wall is still -1.
		if (s_Wall < 0) {
			String wall = UmengUtils.instance().getWebParamStringForKey("appWall");
			// Compares a random draw with the remote "appWall" value. With 0.3, a draw of 0.7
			// exceeds it and picks 1, while a draw of 0.2 picks 2. A value that isn't a number
			// makes parseDouble throw.
			if (Math.random() > Double.parseDouble(wall)) {
				s_Wall = 1;
			} else {
				s_Wall = 2;
			}
		}

		s_Wall = 2;
		
		if (1 == s_Wall) {
			Challenger.getChallenger().innerPause();
			GdtAppwall.showAppwall();
		} else {
			Challenger.getChallenger().innerPause();
			// A new data service and view manager are built on every call; nothing is kept between
			// opens.
			ExchangeDataService ds = new ExchangeDataService();
			new ExchangeViewManager(context, ds).addView(7, null /* parent */, new Drawable[0]);
		}

	}
}
