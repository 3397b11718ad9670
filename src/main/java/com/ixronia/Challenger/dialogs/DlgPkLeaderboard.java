/*
 * Shows a PK leaderboard dialog, with at most one open at a time, tracked in a static field that
 * every button and key handler dismisses and then clears. The OK button dismisses it with a
 * push-out animation and hands the same PK and player info to DlgChoosePack.show_PKleaderboard.
 * The close button dismisses it and sends a usage log message. The back key dismisses it without
 * logging.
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

import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.ChallengerTX.R;

public class DlgPkLeaderboard {
	private static Dialog dialog = null;

	public static void show(final Context context, final PKinfo pkinfo, final Playerinfo selfinfo) {
		// A second call while the dialog is visible does nothing, so repeated taps cannot stack
		// dialogs.
		if (dialog != null && dialog.isShowing()) return;
		
		dialog = new Dialog(context, R.style.NobackDialog);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);

		final View view = LayoutInflater.from(context).inflate(R.layout.dlg_pk_leaderboard, null);

		DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
		// Width is 456/480 of the screen width, and height is 220/480 of the width, capped at the
		// screen height; for a 1080x1920 screen this gives 1026x495.
		final ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels * 456 / 480, Math.min(dm.heightPixels, dm.widthPixels * 220 / 480));
		dialog.setContentView(view, lay);
		dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
		dialog.show();
		
		View btnOk = dialog.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
						dialog.dismiss();
						if (pkinfo == null)
							DlgChoosePack.show_PKleaderboard(context, null, selfinfo, false, null);
						else
							DlgChoosePack.show_PKleaderboard(context, pkinfo, selfinfo, false, null);
					}
					// The field is cleared even when the dialog was no longer showing, so the next
					// show() builds a fresh one.
					dialog = null;
				}
			}
		});
		
		View btnClose = dialog.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						
						UsageLog.instance().sendMessage("Someone_Refresh_Close");
					}
					dialog = null;
				}
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					// The parameter named dialog hides the static field, so the field is reached
					// through the class name.
					if (DlgPkLeaderboard.dialog != null) {
						if (DlgPkLeaderboard.dialog.isShowing())
							DlgPkLeaderboard.dialog.dismiss();
						DlgPkLeaderboard.dialog = null;
					}
					// Only the back key's down event is consumed; every other key event returns
					// false and goes on to the default handling.
					return true;
				}
				return false;
			}
		});
	}
}
