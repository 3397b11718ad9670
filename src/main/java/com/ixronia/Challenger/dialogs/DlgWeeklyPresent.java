/*
 * Shows one weekly summary dialog built from a DTWData object: the total score, last week's wins,
 * losses and score, and a single-row grid of the players in last week's list. A static Dialog
 * field holds the current instance, so a call while it is showing does nothing. The close button
 * and the back key dismiss it and clear that field. The leaderboard button opens
 * DlgLeaderboardEntrance and dismisses with a different exit animation. Sizes are scaled from the
 * screen width against a 480-pixel-wide design, and the list height is capped at the screen
 * height.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.adapters.WeeklyPKFriendsListAdapter;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class DlgWeeklyPresent {

	/**
	 * Shared by all calls and by the listeners below, which null it on close so the guard in show
	 * lets a new dialog open.
	 */
	private static Dialog dialog = null;

	public static void show(final Context context, final DTWData.DTWObject info,
			String source) {
		// The leaderboard button dismisses without nulling the field; the isShowing check still
		// allows a new dialog after that.
		if (dialog == null || !dialog.isShowing()) {

			// A null source is logged as an empty string.
			source = (source == null) ? "" : source;
			UsageLog.instance().sendMessage("SUMMARY", source);

			dialog = new Dialog(context, R.style.NobackDialog);
			Window window = dialog.getWindow();

			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			lp.dimAmount = 0.5f;
			window.setAttributes(lp);

			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.dlg_weekly_present, null);

			final DisplayMetrics dm = dialog.getContext().getResources()
					.getDisplayMetrics();

			final ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(
					dm.widthPixels, dm.heightPixels);

			final View bg = view.findViewById(R.id.main_list);
			ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();
			// On a 720x1280 screen the width is 702, the height is min(1280, 906) = 906 and hScale
			// is 1.5, so the title below gets 99 and the close layer 933.
			layoutParam.width = dm.widthPixels * 468 / 480;
			layoutParam.height = Math.min(dm.heightPixels, dm.widthPixels * 604
					/ 480);
			final float hScale = layoutParam.height / (float) 604;
			bg.setLayoutParams(layoutParam);

			final View title = view.findViewById(R.id.title_area);
			layoutParam = title.getLayoutParams();
			layoutParam.height = (int) (66 * hScale);
			title.setLayoutParams(layoutParam);

			final View close = view.findViewById(R.id.close_btn_layer);
			layoutParam = close.getLayoutParams();
			layoutParam.width = dm.widthPixels * 468 / 480;
			layoutParam.height = (int) (622 * hScale);
			close.setLayoutParams(layoutParam);

			// The content view fills the whole screen; the list keeps its own scaled size inside
			// it.
			dialog.setContentView(view, lay);
			dialog.getWindow().setWindowAnimations(
					R.style.dlg_left_push_in_out);
			dialog.show();

			// The text is filled in after show(), through the same inflated view.
			TextView t = (TextView) view.findViewById(R.id.tv_total_score);
			t.setText(AppUtils.formatNumber(",####",
					info.get("total").getIntValue("s")));

			t = (TextView) view.findViewById(R.id.tv_win_score);
			t.setText(AppUtils.formatNumber(",####",
					info.get("last_week").getIntValue("w"))
					+ "局");

			t = (TextView) view.findViewById(R.id.tv_lose_score);
			t.setText(AppUtils.formatNumber(",####",
					info.get("last_week").getIntValue("l"))
					+ "局");

			t = (TextView) view.findViewById(R.id.tv_week_score);
			t.setText(AppUtils.formatNumber(",####",
					info.get("last_week").getIntValue("s")));

			final ArrayList<Playerinfo> players = new ArrayList<Playerinfo>();
			// Each entry of last_week's "p" array becomes one Playerinfo from its "n" and "f"
			// strings, in array order.
			for (DTWData.DTWObject p : info.get("last_week").getArrayListValue("p")) {
				players.add(new Playerinfo(p.getStrValue("n"), "-", p
						.getStrValue("f"), 0, 0));
			}

			final GridView gv = (GridView) view.findViewById(R.id.gv_pk_list);

			ViewGroup.LayoutParams params = gv.getLayoutParams();
			// Each column takes about 70dp (66.67dp wide plus 3.33dp spacing), so with density 2
			// and 3 players the grid is 420 pixels wide. With no players the width is 0.
			params.width = players.size() * (int) (70 * dm.density);
			gv.setLayoutParams(params);
			
			gv.setColumnWidth((int) (66.666664f * dm.density)); // 设置列表项宽
			gv.setHorizontalSpacing((int) (3.3333333f * dm.density)); // 设置列表项水平间距
			gv.setVerticalSpacing(0); // 设置列表垂直间距
			gv.setStretchMode(GridView.NO_STRETCH);
			// One column per player keeps every player in a single horizontal row.
			gv.setNumColumns(players.size()); // 设置列数量=列表集合数
			
			final WeeklyPKFriendsListAdapter adapter = new WeeklyPKFriendsListAdapter(
					context, players);
			gv.setAdapter(adapter);

			view.findViewById(R.id.last_week_leaderboard_btn)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							DlgLeaderboardEntrance.show(context, true, true);

							if (dialog != null && dialog.isShowing()) {
								dialog.getWindow()
										.setWindowAnimations(
												R.style.dlg_left_push_in_right_out);
								dialog.dismiss();
							}
						}
					});

			final View.OnClickListener clickClose = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					UsageLog.instance().sendMessage("SUMMARY_close");

					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}

						dialog = null;
					}
				}
			};

			view.findViewById(R.id.btn_close).setOnClickListener(clickClose);

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dlg, int keyCode,
						KeyEvent event) {

					boolean ret = false;
					// Only the back key's ACTION_DOWN is consumed; its ACTION_UP and other keys
					// return false and go to the default handling.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {

						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}

							dialog = null;
						}
						ret = true;
					}

					return ret;
				}
			});

			View noPresent = view.findViewById(R.id.present_coin_area);
			// INVISIBLE keeps the coin area's space in the layout, while GONE removes the
			// animation layer's space entirely.
			noPresent.setVisibility(View.INVISIBLE);

			noPresent = view.findViewById(R.id.animation_layer);
			noPresent.setVisibility(View.GONE);

		}
	}
}
