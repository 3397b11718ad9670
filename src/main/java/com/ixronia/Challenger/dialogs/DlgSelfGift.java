/*
 * Shows a popup of a player's gift counts in two rows. One row uses the fields ending in _w and
 * the other the matching plain fields, and a placeholder image covers each zero count. A single
 * static Dialog keeps it to one popup on screen at a time: show builds, sizes, fills and displays
 * it, and the close button dismisses it and clears the reference so the next call builds a new
 * one. An optional share button logs a usage event and posts the player's openid and name to Qzone
 * through SendQQManger.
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
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.ixronia.Challenger.game.SendQQManger;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.PersonInfo;
import com.ixronia.ChallengerTX.R;

import org.json.JSONObject;

public class DlgSelfGift {
	/**
	 * Holds the one live popup. show reads it to decide whether to build a new dialog, and the
	 * close handler resets it to null. Because it is static, every caller of show shares it, and
	 * it keeps the last dialog until it is cleared.
	 */
	private static Dialog dialog = null;

	public static void show(Context context, final PersonInfo info,
			boolean signature) {
		// A call made while the popup is still on screen does nothing. If the previous dialog
		// exists but is no longer showing, a new one replaces it.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(context, R.style.NobackDialog);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			// Dims the screen behind the popup, using the dim amount written into the window
			// attributes read just before.
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			wl.dimAmount = 0.5f;
			window.setAttributes(wl);

			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.dlg_self_gift, null);

			// Size the dialog from a 444x675 design laid out for a 480 px wide screen
			DisplayMetrics dm = dialog.getContext().getResources()
					.getDisplayMetrics();
			// On a 720x1280 screen, the width is 720*444/480 = 666 px and the height is min(1280,
			// 720*675/480 = 1012) = 1012 px. The min keeps the popup inside the screen height on
			// wide screens, and integer division truncates.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					dm.widthPixels * 444 / 480,
					Math.min(dm.heightPixels, dm.widthPixels * 675 / 480));

			View v = layout.findViewById(R.id.main_list);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.width = dm.widthPixels * 444 / 480;
			lp.height = Math.min(dm.heightPixels, dm.widthPixels * 675 / 480);
			// The scale comes from the final height, so when the screen caps the height the title
			// area shrinks with it.
			float scale = (float) lp.height / 675.0f;
			v.setLayoutParams(lp);
			
			v = layout.findViewById(R.id.title_area);
			lp = v.getLayoutParams();
			// Continuing the example, 1012/675 is about 1.499, so the title gets (int)(54*1.499) =
			// 80 px.
			lp.height = (int) (54.0f * scale);
			v.setLayoutParams(lp);

			
			// The dialog content gets the same size as main_list, so the window matches that box.
			dialog.setContentView(layout, layoutParams);
			dialog.getWindow().setWindowAnimations(
					R.style.dlg_left_push_in_out);
			dialog.show();

			// Views are looked up through the dialog, whose content is the inflated layout. Each
			// label is a localized prefix string followed by the number.
			TextView tv = (TextView) (dialog.findViewById(R.id.curweekpopValue));
			tv.setText(context.getResources().getString(R.string.curweekpopular)
					+ info.flower);
			tv = (TextView) (dialog.findViewById(R.id.historypopValue));
			tv.setText(context.getResources().getString(R.string.historypopular)
					+ info.history_flower);

			tv = (TextView) (dialog.findViewById(R.id.tv_lollipop));
			// String.valueOf is needed because setText with an int would be read as a string
			// resource id.
			tv.setText(String.valueOf(info.lollipop_w));
			tv = (TextView) (dialog.findViewById(R.id.tv_milktea));
			tv.setText(String.valueOf(info.milktea_w));
			tv = (TextView) (dialog.findViewById(R.id.tv_thumb));
			tv.setText(String.valueOf(info.thumb_w));
			tv = (TextView) (dialog.findViewById(R.id.tv_heart));
			tv.setText(String.valueOf(info.heart_w));
			tv = (TextView) (dialog.findViewById(R.id.tv_wine));
			tv.setText(String.valueOf(info.wine_w));
			tv = (TextView) (dialog.findViewById(R.id.tv_flower));
			tv.setText(String.valueOf(info.flower_gift_w));
			tv = (TextView) (dialog.findViewById(R.id.tv_kingcard));
			tv.setText(String.valueOf(info.kingcard_w));
			tv = (TextView) (dialog.findViewById(R.id.tv_ring));
			tv.setText(String.valueOf(info.ring_w));
			tv = (TextView) (dialog.findViewById(R.id.tv_cellphone));
			tv.setText(String.valueOf(info.cellphone_w));
			tv = (TextView) (dialog.findViewById(R.id.tv_car));
			tv.setText(String.valueOf(info.car_w));
			
			// Each "no" marker shows when its count is zero or negative. It becomes INVISIBLE
			// rather than GONE when the player has that gift, so the cells keep their space either
			// way.
			dialog.findViewById(R.id.iv_no_lollipop).setVisibility(info.lollipop_w > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_milktea).setVisibility(info.milktea_w > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_thumb).setVisibility(info.thumb_w > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_heart).setVisibility(info.heart_w > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_wine).setVisibility(info.wine_w > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_flower).setVisibility(info.flower_gift_w > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_king_card).setVisibility(info.kingcard_w > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_ring).setVisibility(info.ring_w > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_cellphone).setVisibility(info.cellphone_w > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_car).setVisibility(info.car_w > 0 ? View.INVISIBLE : View.VISIBLE);

			// The second row repeats the same ten gifts in the same order using the fields without
			// the _w suffix, and the same zero-marker rule follows below.
			tv = (TextView) (dialog.findViewById(R.id.tv_lollipop_old));
			tv.setText(String.valueOf(info.lollipop));
			tv = (TextView) (dialog.findViewById(R.id.tv_milktea_old));
			tv.setText(String.valueOf(info.milktea));
			tv = (TextView) (dialog.findViewById(R.id.tv_thumb_old));
			tv.setText(String.valueOf(info.thumb));
			tv = (TextView) (dialog.findViewById(R.id.tv_heart_old));
			tv.setText(String.valueOf(info.heart));
			tv = (TextView) (dialog.findViewById(R.id.tv_wine_old));
			tv.setText(String.valueOf(info.wine));
			tv = (TextView) (dialog.findViewById(R.id.tv_flower_old));
			tv.setText(String.valueOf(info.flower_gift));
			tv = (TextView) (dialog.findViewById(R.id.tv_kingcard_old));
			tv.setText(String.valueOf(info.kingcard));
			tv = (TextView) (dialog.findViewById(R.id.tv_ring_old));
			tv.setText(String.valueOf(info.ring));
			tv = (TextView) (dialog.findViewById(R.id.tv_cellphone_old));
			tv.setText(String.valueOf(info.cellphone));
			tv = (TextView) (dialog.findViewById(R.id.tv_car_old));
			tv.setText(String.valueOf(info.car));
			
			dialog.findViewById(R.id.iv_no_lollipop_old).setVisibility(info.lollipop > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_milky_tea).setVisibility(info.milktea > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_thumb_old).setVisibility(info.thumb > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_heart_old).setVisibility(info.heart > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_wine_old).setVisibility(info.wine > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_flower_old).setVisibility(info.flower_gift > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_kingcard_old).setVisibility(info.kingcard > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_ring_old).setVisibility(info.ring > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_cellphone_old).setVisibility(info.cellphone > 0 ? View.INVISIBLE : View.VISIBLE);
			dialog.findViewById(R.id.iv_no_car_old).setVisibility(info.car > 0 ? View.INVISIBLE : View.VISIBLE);
			
			// signature decides whether the share button is offered. When it is false the button
			// is GONE and takes no space.
			if (!signature) {
				dialog.findViewById(R.id.btn_flaunt).setVisibility(View.GONE);
			}
			
			dialog.findViewById(R.id.btn_flaunt).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The event is logged before the share is sent, so it counts taps whatever the
					// share's outcome.
					UsageLog.instance().sendMessage("share_self_gift");
					// The share's result callbacks do no work, so the popup stays as it is
					// whatever the result.
					SendQQManger.instance().SendQzone_gift(info.openid, info.name, new IUiListener() {
						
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
			
			dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The two checks make a repeated tap harmless. The close event is logged only
					// when a dismiss actually happened, and the field is cleared in both cases so
					// show builds afresh next time.
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
							UsageLog.instance().sendMessage("gift_close");
						}
						dialog = null;
					}
				}
			});
		}
	}
}
