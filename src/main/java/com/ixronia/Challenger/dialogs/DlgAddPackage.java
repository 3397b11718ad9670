/*
 * Shows a single modal picker for adding a question pack, with two tabs built from the game's
 * update config: a grid of review packs and a list of special packs. show() builds and sizes the
 * dialog, fills both adapters and wires the tab buttons to changeToHistory. That method swaps the
 * visible view and re-enables the OK button from the active tab's selection. The static dialog and
 * special-pack adapter are shared by changeToHistory, the selection listeners and DialogServer, so
 * they are valid only after show() has run. OK reports the selected pack, and which tab it came
 * from, to the caller's listener, then closes through DialogServer.Close.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.ixronia.Challenger.adapters.HistoryPackageGridAdapter;
import com.ixronia.Challenger.adapters.SpecialPackageListAdapter;
import com.ixronia.Challenger.data.DTW_UpdateConfig;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.type.AddSpecialPackageListener;
import com.ixronia.Challenger.type.HaveSelected;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.QuestionPack;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DlgAddPackage {

	/**
	 * The one dialog in use; show() does nothing while it is showing, and Close sets it back to
	 * null.
	 */
	private static Dialog dialog = null;
	/**
	 * Kept static so changeToHistory can read its selection when switching to the special tab.
	 */
	private static SpecialPackageListAdapter specialPackageListAdapter;
	/**
	 * Toggles both tab buttons (selected state and text colour) and shows either the grid or the
	 * list while hiding the other. The OK button follows the selection of the tab being shown; a
	 * null history adapter, as in the first call from show(), leaves OK as it was.
	 */
	private static void changeToHistory(boolean toHistory, HistoryPackageGridAdapter historyPackageGridAdapter) {
		if (toHistory) {
			if(historyPackageGridAdapter != null){
				dialog.findViewById(R.id.add_sepecial_pkg_ok_btn).setEnabled(historyPackageGridAdapter.selectedPosition!=-1);
			}
			
			dialog.findViewById(R.id.btn_history_package).setSelected(true);
			dialog.findViewById(R.id.btn_special_package).setSelected(false);
			((Button)dialog.findViewById(R.id.btn_history_package)).setTextColor(0xfffffd6e);
			((Button)dialog.findViewById(R.id.btn_special_package)).setTextColor(0xff134663);
			GridView l = (GridView)dialog.findViewById(R.id.gv_history_package);
			if(l != null){
				l.setVisibility(View.VISIBLE);
			}
			ListView s = (ListView)dialog.findViewById(R.id.lv_sepecial_package);
			if(s != null){
				s.setVisibility(View.GONE);
			}
		} else {
			if(specialPackageListAdapter != null){
				dialog.findViewById(R.id.add_sepecial_pkg_ok_btn).setEnabled(specialPackageListAdapter.selectedPosition !=-1);
			}
			
			dialog.findViewById(R.id.btn_history_package).setSelected(false);
			dialog.findViewById(R.id.btn_special_package).setSelected(true);
			((Button)dialog.findViewById(R.id.btn_history_package)).setTextColor(0xff134663);
			((Button)dialog.findViewById(R.id.btn_special_package)).setTextColor(0xfffffd6e);
			GridView l = (GridView)dialog.findViewById(R.id.gv_history_package);
			if(l != null){
				l.setVisibility(View.GONE);
			}
			ListView s = (ListView)dialog.findViewById(R.id.lv_sepecial_package);
			if(s != null){
				s.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Lets other code hide the spinner (RefreshComplete) or close the dialog (Close) without
	 * holding a reference to it; Wait and onItemSelected do nothing.
	 */
	public static IDialogServer DialogServer = new IDialogServer(){

		@Override
		public void RefreshComplete() {
			if(dialog != null){
				dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);
			}
		}

		@Override
		public void Wait() {

		}

		@Override
		public void Close(Bundle param) {
			// Close swaps in a right-exit animation before dismissing, then clears the field so
			// the next show() builds a new dialog; it does nothing if the dialog is not showing.
			if(dialog !=null && dialog.isShowing()){
				if(dialog.isShowing()){
					dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
					dialog.dismiss();
				}
				dialog = null;
			}

		}

		@Override
		public void onItemSelected(int index) {

		}
	};

	public static void show(final Context context, final AddSpecialPackageListener addSepecialPackageListener){

		if(dialog == null || dialog.isShowing() == false){


			dialog = new Dialog(context,R.style.NobackDialog);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			lp.dimAmount=0.5f; 
			window.setAttributes(lp);
			View view = LayoutInflater.from(context).inflate(R.layout.dlg_add_package, null);


			DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();

			// The window takes the full screen width while the main list uses 444/480 of it;
			// heights follow the 480x675 design, capped at the screen height. On a 480x800 screen
			// the list is 675 pixels high and hScale is 1.0.
			ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels,Math.min(dm.heightPixels, dm.widthPixels * 675/480));
			View bg = view.findViewById(R.id.main_list);
			ViewGroup.LayoutParams layoutParam = bg.getLayoutParams()  ;
			layoutParam.width = dm.widthPixels * 444/480;
			layoutParam.height = Math.min(dm.heightPixels, dm.widthPixels * 675/480);
			float hScale = layoutParam.height/ (float)675;
			bg.setLayoutParams(layoutParam); 

			bg = view.findViewById(R.id.btn_layer);
			layoutParam = bg.getLayoutParams()  ;
			layoutParam.width = dm.widthPixels * 444/480;
			// The button layer is scaled from 690 design units, a little taller than the 675-unit
			// list; at hScale 1.0 it is 690 pixels.
			layoutParam.height = (int) (690 * hScale);
			bg.setLayoutParams(layoutParam); 

			View title = view.findViewById(R.id.title_area);
			// The title area is resized only when this layout contains it.
			if (title != null) {
				layoutParam = title.getLayoutParams()  ;
				layoutParam.height = (int) (54 * hScale);
				title.setLayoutParams(layoutParam); 
			}
			
			
			dialog.setContentView(view, lay);
			dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
			dialog.show();

			// Starts on the history tab, with OK disabled until a pack is chosen.
			dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.add_sepecial_pkg_ok_btn).setEnabled(false);
			changeToHistory(true,null);

			DTW_UpdateConfig config = GameManager.instance().GetUpdateConfig();
			// Holds per-pack counts of right answers, keyed by pack name.
			final SharedPreferences preferences =context.getSharedPreferences("rightAnswerNum", Context.MODE_PRIVATE);

			GridView quizpkgGridView = (GridView)dialog.findViewById(R.id.gv_history_package);
			ArrayList<HashMap<String, String>> historypkg = new ArrayList<HashMap<String, String>>();
			// A missing review config leaves the grid empty instead of failing.
			if(config.mReviewPackConfig!=null&&config.mReviewPackConfig.packList!=null){
				for (QuestionPack iter : config.mReviewPackConfig.packList) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("iconurl",iter.iconURl);
					map.put("name", iter.name);
					map.put("id", iter.id);
					map.put("ext_iconurl", iter.ext_iconURl);
					map.put("qc_consume", String.valueOf(iter.qc_consume));
					map.put("ticket", String.valueOf(iter.ticket));
					// A pack with no stored count gets "0", so each map carries a rightnum entry.
					if(preferences.contains(iter.name)){
						map.put("rightnum", String.valueOf(preferences.getInt(iter.name, 0)));
					}
					else {
						map.put("rightnum","0");
					}

					historypkg.add(map);
				}
			}
			final HistoryPackageGridAdapter historyPackageGridAdapter = new HistoryPackageGridAdapter(context, historypkg);
			// Each selection change in the grid enables or disables OK directly, without going
			// through changeToHistory.
			historyPackageGridAdapter.setSelectedListener(new HaveSelected(){

				@Override
				public void run(boolean haveSelect) {
					dialog.findViewById(R.id.add_sepecial_pkg_ok_btn).setEnabled(haveSelect);
				}

				@Override
				public void selected(Object pack) {

				}
			});
			quizpkgGridView.setAdapter(historyPackageGridAdapter);

			ListView quizpkgListView = (ListView)dialog.findViewById(R.id.lv_sepecial_package);

			// Special packs carry the same fields as review packs, minus the right-answer count.
			ArrayList<Map<String, String>> sepecial_pkg = new ArrayList<Map<String, String>>();
			if(config.mQuestionPackConfig!=null&&config.mQuestionPackConfig.packList!=null){
				for (QuestionPack iter : config.mQuestionPackConfig.packList) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("iconurl",iter.iconURl);
					map.put("name", iter.name);
					map.put("id", iter.id);
					map.put("ext_iconurl", iter.ext_iconURl);
					map.put("qc_consume", String.valueOf(iter.qc_consume));
					map.put("ticket", String.valueOf(iter.ticket));
					sepecial_pkg.add(map);
				}
			}

			specialPackageListAdapter = new SpecialPackageListAdapter(
					context,
					sepecial_pkg,
					R.layout.specialty_package_item,
					new String[] { "name","iconurl", "ext_iconurl","id", "qc_consume" },
					new int[] { R.id.sepecial_package_name });

			specialPackageListAdapter.setSelectedListener(new HaveSelected(){
				@Override
				public void run(boolean haveSelect) {
					dialog.findViewById(R.id.add_sepecial_pkg_ok_btn).setEnabled(haveSelect);
				}

				@Override
				public void selected(Object pack) {

				}
			});

			quizpkgListView.setAdapter(specialPackageListAdapter); 

			// All data here comes from the local config, so the spinner is hidden as soon as both
			// adapters are set.
			dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);

			dialog.findViewById(R.id.btn_special_package).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) { 
					changeToHistory(false,historyPackageGridAdapter);
				}
			});
			dialog.findViewById(R.id.btn_history_package).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) { 
					changeToHistory(true,historyPackageGridAdapter);
				}
			});
			dialog.findViewById(R.id.add_sepecial_pkg_ok_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The visible view decides which adapter supplies the pack; the flag is true
					// for the history grid and false for the special list.
					if(dialog.findViewById(R.id.gv_history_package).getVisibility()==View.VISIBLE){
						addSepecialPackageListener.addPkgOk(historyPackageGridAdapter.getSelectedPack(),true);
					}else{
						addSepecialPackageListener.addPkgOk(specialPackageListAdapter.getSelectedPack(),false);
					}
					DialogServer.Close(null);
				}
			});
			// The close button uses the same close path as OK, including its exit animation, but
			// reports no pack.
			dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DialogServer.Close(null);
				}
			});
		}
	}
}
