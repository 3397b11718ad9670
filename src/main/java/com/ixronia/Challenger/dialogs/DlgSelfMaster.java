/*
 * Shows a popup with a player's talent value and a grid of talent entries fetched asynchronously
 * through GameManager.GetTalentInfo. As with the gift popup, a single static Dialog prevents a
 * second copy while one is showing, and the close button dismisses it and clears the reference. A
 * progress bar runs until the fetch answers, and an optional share button posts the player's
 * openid and name to Qzone.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.ixronia.Challenger.adapters.SelfMasterAdapter;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.SendQQManger;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.PersonInfo;
import com.ixronia.ChallengerTX.R;

import org.json.JSONObject;

import java.util.ArrayList;

public class DlgSelfMaster {
	/**
	 * Shared by show, the fetch callback and the close handler. The callback compares against it
	 * to detect a reply that belongs to an older dialog.
	 */
	private static Dialog dialog = null;

	public static void show(final Context context, final PersonInfo info, boolean signature) {
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(context, R.style.NobackDialog);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			wl.dimAmount = 0.5f;
			window.setAttributes(wl);

			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.dlg_self_master, null);

			// Size the dialog from a 444x675 design laid out for a 480 px wide screen
			DisplayMetrics dm = dialog.getContext().getResources()
					.getDisplayMetrics();
			// Uses the same sizing as the gift popup, for example 666x1012 px on a 720x1280
			// screen, with the title height scaled by height/675.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					dm.widthPixels * 444 / 480,
					Math.min(dm.heightPixels, dm.widthPixels * 675 / 480));

			View v = layout.findViewById(R.id.main_list);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.width = dm.widthPixels * 444 / 480;
			lp.height = Math.min(dm.heightPixels, dm.widthPixels * 675 / 480);
			float scale = (float) lp.height / 675.0f;
			v.setLayoutParams(lp);

			v = layout.findViewById(R.id.title_area);
			lp = v.getLayoutParams();
			lp.height = (int) (54.0f * scale);
			v.setLayoutParams(lp);

			dialog.setContentView(layout, layoutParams);
			dialog.getWindow().setWindowAnimations(
					R.style.dlg_left_push_in_out);
			dialog.show();

			((TextView) dialog.findViewById(R.id.masterValue)).setText("达人点数：" + info.talent);
			// The bar is shown before the request goes out, so loading is visible until docomplete
			// hides it.
			dialog.findViewById(R.id.waitting_progressbar).setVisibility(View.VISIBLE);

			// Captures this particular dialog so the callback can tell it apart from whatever the
			// static field holds later.
			final Dialog shown = dialog;
			GameManager.instance().GetTalentInfo(info.openid, false, new DTWData.IDTWDataListener() {

				@Override
				public void docomplete(int code, DTWData.DTWObject data) {
					// The dialog may have been closed or replaced before the talent info arrived
					if (dialog != shown) {
						return;
					}
					if (code == DTWData.SUCCESS) {
						// The entries come from the "talent" array of the reply and are handed to
						// SelfMasterAdapter to fill the grid.
						ArrayList<DTWData.DTWObject> datas = data.getArrayListValue("talent");
						GridView gv = (GridView) dialog.findViewById(R.id.gv_master);
						SelfMasterAdapter adapter = new SelfMasterAdapter(context, datas);
						gv.setAdapter(adapter);
					}
					// Hidden on success and on failure alike. On failure the grid is left without
					// an adapter.
					dialog.findViewById(R.id.waitting_progressbar).setVisibility(View.GONE);
				}
			});

			if (!signature) {
				dialog.findViewById(R.id.btn_flaunt).setVisibility(View.GONE);
			}

			dialog.findViewById(R.id.btn_flaunt).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Logged before sending, so it counts taps rather than completed
							// shares.
							UsageLog.instance().sendMessage("share_self_talent");
							SendQQManger.instance().SendQzone_Master(info.openid, info.name, new IUiListener() {
								
								@Override
								public void onError(UiError arg0) {
									
								}
								
								@Override
								public void onComplete(JSONObject arg0) {
									
								}
								
								@Override
								public void onCancel() {
									
								}
							});
						}
					});

			dialog.findViewById(R.id.btn_close).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Logs only on a real dismiss and clears the field in every case.
							// Clearing it also makes a late talent reply return early at the stale
							// check.
							if (dialog != null) {
								if (dialog.isShowing()) {
									dialog.dismiss();
									UsageLog.instance().sendMessage("talent_close");
								}
								dialog = null;
							}
						}
					});
		}
	}
}
