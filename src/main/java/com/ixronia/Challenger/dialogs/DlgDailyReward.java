/*
 * Shows one daily-reward dialog at a time, held in a static field so calls to show() while it is
 * visible do nothing. show() sizes the panel from the screen width and fills a reward list through
 * RewardListAdapter. When NoticeManager returns HTML, show() also adds a WebView for it. The
 * adapter reports progress back through the shared DialogServer, which toggles the waiting
 * spinner. The close button and the back key both go through close(), and every dismissal
 * refreshes Challenger and the reward button on SingleStages.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.Controller.NoticeManager;
import com.ixronia.Challenger.SingleStages;
import com.ixronia.Challenger.adapters.RewardListAdapter;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.ChallengerTX.R;

public class DlgDailyReward
{

	/**
	 * Holds the dialog built by show(); close() resets it to null so the next show() builds a
	 * fresh one.
	 */
	private static Dialog dialog = null;

	/**
	 * Callback handed to the reward list adapter; only Wait and RefreshComplete act, and both skip
	 * the work once the field has been cleared.
	 */
	static private IDialogServer DialogServer = new IDialogServer() {

		@Override
		public void Close(Bundle bdata) {
		}

		@Override
		public void Wait() {
			if (dialog != null)
				dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.VISIBLE);
		}

		@Override
		public void RefreshComplete() {
			if (dialog != null)
				dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);
		}

		@Override
		public void onItemSelected(int itemIndex) {
		}
	};

	private static void close() {
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
			dialog = null;
		}
	}

	public static void show(Context context) {

		// A dialog that was dismissed elsewhere but not nulled fails isShowing, so it is rebuilt
		// rather than reused.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(context, R.style.NobackDialog);
			android.view.Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			lp.dimAmount = 0.5f;
			window.setAttributes(lp);

			View view = LayoutInflater.from(context).inflate(R.layout.dlg_daily_reward, null);

			DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
			// The panel is 444/480 of the screen width wide and 675/480 of it tall, capped by the
			// screen height; a 1080x1920 screen gives 999 by min(1920, 1518) = 1518 pixels.
			ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels * 444 / 480, Math.min(
					dm.heightPixels,
					dm.widthPixels * 675 / 480));

			View bg = view.findViewById(R.id.main_list);
			ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();
			layoutParam.width = dm.widthPixels * 444 / 480;
			layoutParam.height = Math.min(dm.heightPixels, dm.widthPixels * 675 / 480);
			// Scales the 675-unit design height to pixels, so the 54-unit title bar becomes
			// (int)(54 * 1518 / 675) = 121 pixels in the example above.
			float hScale = ((float) layoutParam.height) / 675;
			bg.setLayoutParams(layoutParam);

			View title = view.findViewById(R.id.title_area);
			layoutParam = title.getLayoutParams();
			layoutParam.height = (int) (54 * hScale);
			title.setLayoutParams(layoutParam);

			dialog.setContentView(view, lay);
			dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
			dialog.show();
			// The notice area starts hidden and is shown below only when a non-empty notice was
			// loaded into it.
			dialog.findViewById(R.id.webcontainer).setVisibility(View.GONE);
			// Registered after show() but still runs on every later dismissal, including those
			// from close() and the back key.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					Challenger.Refresh();
					SingleStages.refreshBtnReward();
				}
			});

			ListView lv = (ListView) dialog.findViewById(R.id.lv_reward_list);
			RewardListAdapter adapter = new RewardListAdapter(context);
			adapter.setDialogServer(DialogServer);
			lv.setAdapter(adapter);

			// html字串
			String strNotice = NoticeManager.instance().getNotice(dm.widthPixels, dm.heightPixels);

			if (strNotice.length() > 0) {
				LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.webcontainer);
				if (mLayout != null) {

					// The transparent background lets the layout behind show through, and loadData
					// gets the HTML inline as UTF-8.
					WebView webview = new WebView(context);
					webview.setBackgroundColor(0);

					MyWebViewClient client = new MyWebViewClient();
					client.SetContex(context);
					client.SetHandler(null);

					webview.setWebViewClient(client);
					mLayout.addView(webview);
					webview.loadData(strNotice, "text/html; charset=UTF-8", null);

					mLayout.setVisibility(View.VISIBLE);
				}
			}

			view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					UsageLog.instance().sendMessage("GIFT_close");
					close();
				}
			});

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back is handled on key-down only and consumed, so the dismissal goes through
					// close() and the static field is cleared.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						close();
						return true;
					}
					return false;

				}
			});
		}
	}
}
