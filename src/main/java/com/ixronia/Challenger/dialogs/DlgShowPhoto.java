/*
 * Shows a drawable in a full-screen dialog, one at a time through a static field. It closes from
 * either the on-screen back view or the hardware back key, and both paths clear the field so the
 * next call builds a new dialog.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixronia.ChallengerTX.R;

public class DlgShowPhoto {
	private static Dialog dialog = null;

	public static void show(Context context, Drawable photo) {
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(context, R.style.NobackDialog);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			wl.dimAmount = 0.5f;
			window.setAttributes(wl);

			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.dlg_show_photo, null);

			DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
			// Sized to the full display in pixels, unlike the scaled gift and talent popups.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dm.widthPixels,
					dm.heightPixels);

			dialog.setContentView(layout, layoutParams);
			dialog.show();

			((ImageView)layout.findViewById(R.id.photo)).setImageDrawable(photo);
			
			layout.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						dialog = null;
					}
				}
			});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            @Override
	            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
	                // Only ACTION_DOWN of the back key closes the dialog, and returning true
	                // consumes that key. The matching ACTION_UP and all other keys return false
	                // and fall through to default handling.
	                if (keyCode == KeyEvent.KEYCODE_BACK
	                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
	                	if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							dialog = null;
						}
	                	return true;
	                }
	                return false;
	            }
	        });
		}
	}
}
