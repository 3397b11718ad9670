/*
 * Shows a single dialog that lists talent packages in a grid and lets the player start a challenge
 * on the chosen one. show builds the window, creates the grid adapter over the shared mDatas list,
 * and calls refreshTalentData, which fetches talent info asynchronously and refills that list.
 * Picking a grid item calls updateUI, which fills the detail panel, records selectedTicket and
 * dtwObject, and wires the start button. onClose dismisses the dialog and clears the static
 * reference, which late callbacks check before touching views.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.PKGameMain;
import com.ixronia.Challenger.adapters.SpecialMasterPackageGridAdapter;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTWData.DTWObject;
import com.ixronia.Challenger.data.DTWData.IDTWDataListener;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.HaveSelected;
import com.ixronia.Challenger.type.PKActivityConfig.PKActivityInfo;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class DlgSpecialShow {
	/**
	 * Single shared instance; null means no dialog is open, and every method checks it before
	 * looking up views.
	 */
	static Dialog dialog = null;
	private static final String TYPE_INTEREST="interest";
	private static final String TYPE_PROFESSION="profession";
	private static SpecialMasterPackageGridAdapter adapter;
	/**
	 * Stamina cost of the last selected package: 15 for general, 30 for interest or profession. It
	 * stays 15 until a selection is made.
	 */
	public static int selectedTicket = 15;
	public static DTWObject dtwObject;
	
	/**
	 * Backing list for the grid. It is refilled in place by refreshTalentData, because this same
	 * list object was passed to the adapter in show.
	 */
	private static ArrayList<DTWObject> mDatas = new ArrayList<DTWObject>();
	/**
	 * Does nothing when the dialog is closed or the item is null. Otherwise it maps the item's
	 * type to a label and cost, shows its degree progress, and replaces the start button's
	 * listener, so only the latest selection can be started.
	 */
	private static void updateUI(final DTWObject itemObject,final PKActivityInfo activityInfo)
	{
		if (dialog != null&&itemObject!=null) {
			((TextView)dialog.findViewById(R.id.tv_master_name)).setText(itemObject.getStrValue("name"));
			String pgkTypeString =  " ── \t\t普通达人";
			int ticket = 15;
			// A missing type defaults to general, and so does any unrecognised type string; both
			// keep the general label and a cost of 15.
			if(itemObject.getStrValue("type","general").equals(TYPE_INTEREST)){
				pgkTypeString = " ── \t\t兴趣达人";
				ticket = 30;
			}
			else if(itemObject.getStrValue("type","general").equals(TYPE_PROFESSION)){
				pgkTypeString = " ── \t\t专业达人";
				ticket = 30;
			}
			selectedTicket = ticket;
			dtwObject = itemObject;
			final int tickets = ticket;
			dialog.findViewById(R.id.btn_start).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					UsageLog.instance().sendMessage("start_game_talent",itemObject.getStrValue("name"));
					if(Challenger.HasHp(tickets))
					{
						final OnClickListener mMe = this;
						// The listener is removed while the animation plays, so repeated taps
						// cannot launch several games. onDismiss restores it through mMe after
						// starting the game.
						v.setOnClickListener(null);
						DlgAnimation.show(dialog.getContext(),4,tickets, new OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface arg0) {
								UsageLog.instance().sendMessage("activity_talent_Start");
								PKGameMain.startActivity(dialog.getContext(), tickets,itemObject.getStrValue("id"),activityInfo);
								v.setOnClickListener(mMe);
							}
						});
					}
					else
					{
						// Not enough stamina for this cost, so the shop dialog is shown with the
						// required amount.
						DlgShop.hpEmpty(dialog.getContext(), tickets);
					}
				    				
				}
			});
			
			((TextView)dialog.findViewById(R.id.tv_needticket)).setText("消耗"+ticket+"点体力挑战一次");
			((TextView)dialog.findViewById(R.id.tv_master_catogory)).setText(pgkTypeString);
			int progress = itemObject.getIntValue("degree",0);
			((ProgressBar)dialog.findViewById(R.id.pb_progress)).setProgress(progress);
			// 300 is the completion mark. For example, degree 320 shows the earned-title icon and
			// hides the bar, while 120 shows the bar with 120/300.
			if(progress>=300)
			{			
				dialog.findViewById(R.id.iv_passtalent_icon).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.progresslayout).setVisibility(View.INVISIBLE);
				((TextView)dialog.findViewById(R.id.tv_state)).setText("已获达人称号");
			}
			else 
			{
				dialog.findViewById(R.id.iv_passtalent_icon).setVisibility(View.INVISIBLE);
				dialog.findViewById(R.id.progresslayout).setVisibility(View.VISIBLE);				
				((TextView)dialog.findViewById(R.id.tv_progress)).setText(progress+"/" +"300");
				((TextView)dialog.findViewById(R.id.tv_state)).setText("进度");
			}
			

		}
	}
	/**
	 * show must have created the adapter first, because a successful callback notifies it. The
	 * spinner is hidden after the response whether or not the request succeeded, as long as the
	 * dialog is still open.
	 */
	public static void refreshTalentData(Context context,final PKActivityInfo activityInfo){
		if (dialog != null) {
			((GridView) dialog.findViewById(R.id.gv_specialpkg)).setSelection(SpecialMasterPackageGridAdapter.selectedPosition);
			dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.VISIBLE);
			GameManager.instance().GetTalentInfo(AuthManager.instance()
					.GetOpenid(), true, new IDTWDataListener() {

				@Override
				public void docomplete(int code, DTWObject data) {
					// The dialog check covers a response that arrives after onClose.
					if (code == DTWData.SUCCESS && dialog != null) {
						ArrayList<DTWObject> datas = data
								.getArrayListValue("talent");
						((TextView) dialog.findViewById(R.id.masterValue))
						.setText("达人点数："
								+ data.getIntValue("talent_p"));
						mDatas.clear();
						mDatas.addAll(datas);
						adapter.notifyDataSetChanged();		
					}
					// the dialog may have been closed before the data arrived
					if (dialog != null)
						dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);
					
				}
			});
		}
	}
	public static void show(Context context,final PKActivityInfo activityInfo) {
		// Only one dialog at a time: a call while one is showing is ignored, and a null context
		// returns without creating anything.
		if (dialog == null || !dialog.isShowing()) {
			if(context==null)
				return;
			dialog = new Dialog(context, R.style.NobackDialog);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// 设置遮罩效果
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			lp.dimAmount = 0.5f;
			window.setAttributes(lp);
			LayoutInflater li = LayoutInflater.from(context);
			View view = li.inflate(R.layout.dlg_specialshow, null);
			DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
			
			// Content takes 444/480 of the screen width. The list uses 675/800 of the height, and
			// the title scales from a 54-pixel design height. On a 1080x1920 screen this gives
			// width 999, list height 1620, scale 2.4 and a title of 129.
			LayoutParams lay = new LayoutParams(
					dm.widthPixels*444/480, dm.heightPixels);
			View layMain = view.findViewById(R.id.main_list);
			LayoutParams layMainList= layMain.getLayoutParams();
			//调整大小
			layMainList.width = dm.widthPixels*444/480;
			layMainList.height = dm.heightPixels*675/800;
			float scale = layMainList.height/675.0f;
			layMain.setLayoutParams(layMainList);
			//调整title
			View layTitle = view.findViewById(R.id.title_area);
			layMainList = layTitle.getLayoutParams();
			layMainList.height  = (int) (54*scale);
			layTitle.setLayoutParams(layMainList);
			dialog.setContentView(view, lay);
			dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
			dialog.show();
			dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.VISIBLE);
			GridView specialMasterGridView = (GridView) dialog.findViewById(R.id.gv_specialpkg);
			adapter = new SpecialMasterPackageGridAdapter(context,new HaveSelected() {
				
				@Override
				public void selected(Object object) {
					// Each grid selection is passed to updateUI.
					DTWObject itemObject = (DTWObject) object;
					updateUI(itemObject,activityInfo);
				}
				@Override
				public void run(boolean haveSelected) {
				}
			},mDatas);
			specialMasterGridView.setAdapter(adapter);
			// Runs after the adapter is set, because the fetch callback calls notifyDataSetChanged
			// on it.
			refreshTalentData(context,activityInfo);
			dialog.findViewById(R.id.btn_specialshow_board).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							UsageLog.instance().sendMessage("View_activity_talent_leaderboard");
							DlgMasterBoard.show(context);
						}
					});
			dialog.findViewById(R.id.btn_close).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							UsageLog.instance().sendMessage("activity_talent_close");
							onClose();
						}
					});
			
			dialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					boolean bHandled = false;
					switch (keyCode) {
					// Only the down press of back closes the dialog and is reported as handled;
					// all other keys fall through.
					case KeyEvent.KEYCODE_BACK: {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							onClose();
							bHandled = true;
						}
						break;
					}
					}
					return bHandled;
				}
			});
		

		}
	}

	/**
	 * Does nothing when no dialog exists. Otherwise it dismisses the dialog if it is still showing
	 * and clears the reference, so the next show builds a fresh one.
	 */
	public static void onClose() {
		if (dialog != null) {
			UsageLog.instance().sendMessage("activity_close_talent");
			if (dialog.isShowing())
				dialog.dismiss();
			dialog = null;

		}
	}

}
