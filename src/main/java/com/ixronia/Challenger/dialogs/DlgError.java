/*
 * Shows one full-screen error dialog that dims what lies behind it, unless one is already visible.
 * Its button refreshes Challenger and closes the dialog. The back key instead closes it and then
 * calls Challenger.Finish(). Both paths clear the static field, so the next show() builds a new
 * dialog.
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
import android.view.WindowManager;

import com.ixronia.Challenger.Challenger;
import com.ixronia.ChallengerTX.R;

public class DlgError
{

	private static Dialog dialog = null;

	public static void show(Context context) {

		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(context, R.style.NobackDialog);
			android.view.Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			lp.dimAmount = 0.5f;
			window.setAttributes(lp);

			View view = LayoutInflater.from(context).inflate(R.layout.dlg_error, null);

			DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
			// The content is laid out at the full display width and height rather than as a scaled
			// panel.
			ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);

			dialog.setContentView(view, lay);
			dialog.show();

			view.findViewById(R.id.btn_error).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Challenger.Refresh();

					if (dialog != null) {
						if (dialog.isShowing())
							dialog.dismiss();
						dialog = null;
					}
				}
			});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

						// The field is named through the class because the listener's own dialog
						// parameter hides it.
						if (DlgError.dialog != null) {
							if (DlgError.dialog.isShowing())
								DlgError.dialog.dismiss();
							DlgError.dialog = null;
						}
						Challenger.Finish();
						return true;
					}
					return false;

				}
			});
		}
	}

}
