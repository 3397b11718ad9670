/*
 * Shows a dimmed message-center dialog with two switchable lists: notices held in the static
 * msgStrings, and opponents with chat messages. show builds and sizes the dialog, fills the notice
 * list from entries kept from earlier openings, then asks GameManager for message-center data. Its
 * reply appends entries whose version string changed and starts a Timer that polls every ten
 * seconds. All state is static, so notices and versions survive between openings; each reply
 * compares the dialog it captured with the current one and skips the UI update when they differ.
 * Dismissal cancels the timer.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.adapters.SysmsgAdapter;
import com.ixronia.Challenger.adapters.TalkmsgListAdapter;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DlgMsgCenter {
	
	/**
	 * Prefix of the SharedPreferences file name; the current openid is appended so each account
	 * keeps its own chat history.
	 */
	private static final String TALKHISTORYMSG = "TALKHISTORYMSG";

	/**
	 * Current dialog, or null after Close or the back key; replies and timer ticks test it to
	 * learn the dialog is gone.
	 */
	static Dialog dialog = null;
	
	/**
	 * Created lazily by updateGiftMsg and cancelled and cleared on dismiss.
	 */
	private static Timer mTimer = null;
	
	// 上次显示时有新消息的对手列表
	private static ArrayList<PKinfo> oldMsgList = new ArrayList<PKinfo>();
	
	/**
	 * Binds a new SysmsgAdapter over the shared msgStrings so earlier entries appear at once,
	 * scrolled to the last row; replies later call notifyDataSetChanged on this same adapter.
	 */
	private static void showOldMsg(Context context, DisplayMetrics dm){
		
		if(dialog != null){
			ListView lvSysMsgListView = (ListView) dialog
					.findViewById(R.id.lv_systemnotice_msg);

			adapter = new SysmsgAdapter(context, msgStrings);
			if (lvSysMsgListView != null) {
				lvSysMsgListView.setDividerHeight(0);
				lvSysMsgListView.setAdapter(adapter);
				lvSysMsgListView.setSelection(msgStrings.size() - 1);
			}
		}

	}

	public static void show(Context context, boolean showSysmsg) {
		// Only one instance at a time; a call while it is showing does nothing.
		if (dialog != null && dialog.isShowing()) {
			return;
		}

		dialog = new Dialog(context ,R.style.NobackDialog);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);

		View view = LayoutInflater.from(context).inflate(
				R.layout.dlg_msg_center, null);

		DisplayMetrics dm = dialog.getContext().getResources()
				.getDisplayMetrics();
		// Width is 444/480 of screen width; height keeps the 444x675 design ratio but is capped at
		// screen height. For 720x1280 this gives 666 by min(1280, 1012) = 1012.
		ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(444 * dm.widthPixels / 480, Math.min(dm.heightPixels, 675*dm.widthPixels / 480));
		View bg = view.findViewById(R.id.main_list);
		ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();
		layoutParam.width = 444 * dm.widthPixels / 480;
		layoutParam.height = Math.min(dm.heightPixels, 675*dm.widthPixels / 480);
		
		// Scale of actual to design height, used for the title bar: with height 1012, hScale is
		// about 1.499 and the title gets (int)(54 * 1.499) = 80 px.
		float hScale = layoutParam.height / 675.0f;
		bg.setLayoutParams(layoutParam);
		
		View buttombg = view.findViewById(R.id.buttom_bg);
		ViewGroup.LayoutParams params = buttombg.getLayoutParams();
		params.width = layoutParam.width;
		buttombg.setLayoutParams(params);
		
		View title = view.findViewById(R.id.title_area);
		layoutParam = title.getLayoutParams();
		layoutParam.height = (int)(54 * hScale);
		title.setLayoutParams(layoutParam);
		
		dialog.setContentView(view, lay);
		dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
		dialog.show();
		// Must follow setContentView, since showSystemMsg finds its views inside the dialog.
		showSystemMsg(showSysmsg);

		// Covers both closing paths, the close button and the back key, so no poll keeps running.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialogInterface) {
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
			}
		});
		
		showOldMsg(context, dm);

		// The reply may hold "bm" (version v, array msg of notices with ts and c) and "mm"
		// (version v, one msg string).
		GameManager.instance().GetMsgCenter(new DTWData.IDTWDataListener() {
			
			// Dialog at request time, compared later to tell whether the reply belongs to the
			// dialog still shown.
			private Dialog mTheDlg = dialog;
			public void docomplete(int seq, DTWData.DTWObject obj) {
				if (obj.hasKey("bm")){
					String bVer = obj.get("bm").getStrValue("v");
					// Notices are appended only when the version changed; because bmVer and
					// msgStrings are static, reopening does not add the same set twice.
					if (!bmVer.equals(bVer)){
						bmVer = bVer;
						ArrayList<DTWData.DTWObject> _sysmsg = obj.get("bm").getArrayListValue("msg");
						// Ascending by ts, so the newest notice ends last, where the list is
						// scrolled to.
						Collections.sort(_sysmsg, new Comparator<DTWData.DTWObject>(){

							public int compare(DTWData.DTWObject lhs,
									DTWData.DTWObject rhs) {
								return Long.parseLong(lhs.getStrValue("ts"))  > Long.parseLong(rhs.getStrValue("ts")) ? 1: -1;
							}
							
						});
						for(DTWData.DTWObject it : _sysmsg) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("content", it.getStrValue("c"));
							// "true" marks entries from "bm", "false" entries from "mm".
							map.put("flag", "true");
							msgStrings.add(map);
						}
					}
				}
				if (obj.hasKey("mm")){
					String mVer = obj.get("mm").getStrValue("v");
					if (!mmVer.equals(mVer)){
						mmVer = mVer;
						// An empty "mm" message only records the new version.
						if (obj.get("mm").getStrValue("msg").length() > 0){
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("content", obj.get("mm").getStrValue("msg"));
							map.put("flag", "false");
							msgStrings.add(map);
						}
					}
				}
				if (dialog != null){
					// The dialog was closed and reopened meanwhile; leave the new one untouched
					// and start no poll.
					if (mTheDlg != dialog)
						return;
					
					ListView lvSysMsgListView = (ListView) dialog
							.findViewById(R.id.lv_systemnotice_msg);
					if (lvSysMsgListView != null) {
						adapter.notifyDataSetChanged();
						lvSysMsgListView.setDividerHeight(0);
						lvSysMsgListView.setSelection(msgStrings.size() - 1);
					}
					
					// Polling begins only after the first reply, and only for the current dialog.
					updateGiftMsg();
				}
			}
		});
		
		// getTalkNewMsg deletes history entries for openids that now have new messages, so the
		// history read next cannot repeat them; they are then written back as
		// "openid;;facename;;name" for later openings.
		ArrayList<PKinfo> haveMsgPkinfos = getTalkNewMsg(context);
		ArrayList<PKinfo> haveHistoryMsgPkinfos = getTalkHistoryMsg(context);
		SharedPreferences preferences = context.getSharedPreferences(TALKHISTORYMSG + AuthManager.instance().GetOpenid(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		for(PKinfo pKinfo : haveMsgPkinfos){
			editor.putString(pKinfo.openid, pKinfo.openid + ";;" + pKinfo.facename + ";;" + pKinfo.name);
		}
		editor.commit();
		// Opponents with new messages come first, history after.
		haveMsgPkinfos.addAll(haveHistoryMsgPkinfos);
		TalkmsgListAdapter talknewmsgListAdapter = new TalkmsgListAdapter(context, haveMsgPkinfos);
		ListView lvTalknewMsgListView = (ListView) dialog.findViewById(R.id.lv_private_new_msg);
		if(lvTalknewMsgListView != null){
			lvTalknewMsgListView.setDividerHeight(0);
			lvTalknewMsgListView.setAdapter(talknewmsgListAdapter);
		}

		dialog.findViewById(R.id.bt_sysmsg).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						showSystemMsg(true);
						//上传消息中心人点系统消息按钮统计
						UsageLog.instance().sendMessage("Message_System");
					}
				});
		dialog.findViewById(R.id.bt_talkmsg).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						showSystemMsg(false);
						//上传消息中心点消息按钮统计
						UsageLog.instance().sendMessage("Message_Chat");
					}
				});

		dialog.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						// Goes through Close so the right-out exit animation is used.
						DialogServer.Close(null);
					}
				});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

			public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Only the key-down is consumed; this path dismisses without switching the exit
				// animation.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (dialog != null) {
						if (dialog.isShowing())
							dialog.dismiss();
						dialog = null;
					}
					ret = true;
				}
				
				
				return ret;
			}
			
		});
		
	}

	/**
	 * true shows notices and hides chats, false the reverse; the pressed background and the two
	 * button text colors swap to match.
	 */
	private static void showSystemMsg(boolean bool) {
		if (bool) {
			dialog.findViewById(R.id.lv_systemnotice_msg).setVisibility(
					android.view.View.VISIBLE);
			dialog.findViewById(R.id.lv_private_new_msg).setVisibility(
					android.view.View.GONE);
			dialog.findViewById(R.id.btn_change_state_bg)
					.setBackgroundResource(R.drawable.btn_left_pressed);
			((Button) dialog.findViewById(R.id.bt_sysmsg))
					.setTextColor(0xFFFDFFD3);
			((Button) dialog.findViewById(R.id.bt_talkmsg))
					.setTextColor(0xFF002C3E);

		} else {
			dialog.findViewById(R.id.lv_systemnotice_msg).setVisibility(
					android.view.View.GONE);
			dialog.findViewById(R.id.lv_private_new_msg).setVisibility(
					android.view.View.VISIBLE);
			dialog.findViewById(R.id.btn_change_state_bg)
					.setBackgroundResource(R.drawable.btn_right_pressed);
			((Button) dialog.findViewById(R.id.bt_sysmsg))
					.setTextColor(0xFF002C3E);
			((Button) dialog.findViewById(R.id.bt_talkmsg))
					.setTextColor(0xFFFDFFD3);
		}
	}

	// 定时
	static void updateGiftMsg() {
		// Schedules a task that runs at once and then every 10 * 1000 ms on the shared timer.
		if (mTimer == null)
			mTimer = new Timer();

		mTimer.schedule(new TimerTask() {

			// Per-task flag so a tick issues no new request until the previous reply has arrived.
			boolean timerTasking = false;

			public void run() {
				if (dialog != null && !timerTasking){
					timerTasking = true;
					GameManager.instance().GetMsgCenter(new DTWData.IDTWDataListener() {
						
						private Dialog mTheDlg = dialog;
						public void docomplete(int seq, DTWData.DTWObject obj) {
							
							// Cleared first so the next tick can request again.
							timerTasking = false;
							if (obj.hasKey("mm")){
								String mVer = obj.get("mm").getStrValue("v");
								if (!mmVer.equals(mVer)){
									mmVer = mVer;
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("content", obj.get("mm").getStrValue("msg"));
									map.put("flag", "false");
									msgStrings.add(map);
								}
							}
							if (dialog != null){
								if (mTheDlg != dialog)
									return;
								
								
								// The list is refreshed only when the "mm" message is non-empty.
								if (obj.get("mm").getStrValue("msg").length() > 0){

									adapter.notifyDataSetChanged();

									ListView lvSysMsgListView = (ListView) dialog
											.findViewById(R.id.lv_systemnotice_msg);
									
									if (lvSysMsgListView != null)
										lvSysMsgListView.setSelection(msgStrings.size() - 1);
								}
							}
						}
					});
				}
			}
		}, 0, 10 * 1000);
	}

	/**
	 * Shared by showOldMsg and both reply handlers.
	 */
	static SysmsgAdapter adapter;

	/**
	 * Callbacks for other code: Wait and RefreshComplete show and hide the progress bar, Close
	 * dismisses.
	 */
	public static IDialogServer DialogServer = new IDialogServer() {

		public void RefreshComplete() {
			if (dialog != null)
				dialog.findViewById(R.id.waiting_progressbar).setVisibility(android.view.View.GONE);

		}

		public void onItemSelected(int itemIndex) {

		}

		public void Close(Bundle data) {
			if (dialog != null && dialog.isShowing()) {
				// Switches to the right-out exit animation before dismissing.
				dialog.getWindow().setWindowAnimations(
						R.style.dlg_left_push_in_right_out);
				if (dialog.isShowing())
					dialog.dismiss();
				// Cleared so pending replies and timer ticks stop touching the dialog.
				dialog = null;
			}
		}

		public void Wait() {
			if (dialog != null)
				dialog.findViewById(R.id.waiting_progressbar).setVisibility(android.view.View.VISIBLE);

		}

	};

	/**
	 * Each map holds "content" and "flag"; kept across openings and only appended to.
	 */
	public static ArrayList<HashMap<String, String>> msgStrings = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Last applied versions; the initial "0" makes any other version be applied on first load.
	 */
	static String mmVer = "0";
	static String bmVer = "0";

	Handler mHandler = new Handler();
	
	/**
	 * Parses each stored value split on ";;"; values with fewer than three parts are skipped, and
	 * order follows getAll.
	 */
	private static ArrayList<PKinfo> getTalkHistoryMsg(Context context){
		ArrayList<PKinfo> historyMsgList = new ArrayList<PKinfo>();
		SharedPreferences preferences = context.getSharedPreferences(TALKHISTORYMSG + AuthManager.instance().GetOpenid(), Context.MODE_PRIVATE);
		Map<String, ?> maps = preferences.getAll();
		for(Object obj : maps.values().toArray()){
			String[] res = obj.toString().split(";;");
			if(res.length < 3)
				continue;
			PKinfo pKinfo = new PKinfo();
			pKinfo.openid = res[0];
			pKinfo.facename = res[1];
			pKinfo.name = res[2];
			historyMsgList.add(pKinfo);
		}
		
		return historyMsgList;
	}
	

	/**
	 * Gathers opponents with messagecount above zero from both turn adapters, then deduplicates
	 * and reorders them.
	 */
	private static ArrayList<PKinfo> getTalkNewMsg(Context context){
		Challenger mChallenger = Challenger.getChallenger();

		ArrayList<PKinfo> havemsgPKinfos = new ArrayList<PKinfo>();
		ArrayList<PKinfo> list;
		if ((mChallenger != null)&&(mChallenger.myTurnAdapter!=null)) {
			list = mChallenger.myTurnAdapter.getChallengers();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					PKinfo pkinfo = list.get(i);
					if(pkinfo.messagecount > 0)
						havemsgPKinfos.add(pkinfo);
				}
			}
		}

		if ((mChallenger != null)&&(mChallenger.theirTurnAdapter!=null)) {
				list = mChallenger.theirTurnAdapter.getChallengers();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					PKinfo pkinfo = list.get(i);
					if(pkinfo.messagecount > 0)
					havemsgPKinfos.add(pkinfo);
				}
			}
		}
		
		SharedPreferences preferences = context.getSharedPreferences(TALKHISTORYMSG + AuthManager.instance().GetOpenid(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		HashMap<String, PKinfo> openidList = new HashMap<String, PKinfo>();
		// 去掉重复相同openid中时间早的
		for(int i = havemsgPKinfos.size() - 1; i >= 0; i --){
			PKinfo pKinfo = havemsgPKinfos.get(i);
			// Each openid with new messages leaves the stored history here.
			if(preferences.contains(pKinfo.openid)){
				editor.remove(pKinfo.openid);
				editor.commit();
			}
				
			if(openidList.containsKey(pKinfo.openid)){
				if(Long.parseLong(pKinfo.timestamp) > Long.parseLong(openidList.get(pKinfo.openid).timestamp)){
					havemsgPKinfos.remove(openidList.get(pKinfo.openid));
					openidList.put(pKinfo.openid, pKinfo);
				}else
					havemsgPKinfos.remove(pKinfo);
			}

			openidList.put(pKinfo.openid, pKinfo);
		}
		
		// 消息数增加的对手移到最前
		for(PKinfo info : oldMsgList){
			for(int i = havemsgPKinfos.size() - 1; i >= 0; i --){
				PKinfo pKinfo = havemsgPKinfos.get(i);
				if(info.openid.equals(pKinfo.openid) && pKinfo.messagecount > info.messagecount){
					havemsgPKinfos.remove(pKinfo);
					havemsgPKinfos.add(0, pKinfo);
					break;
				}
			}
		}
		// Snapshot used for the next call's comparison.
		oldMsgList.clear();
		oldMsgList.addAll(havemsgPKinfos);
		
		return havemsgPKinfos;
	}

}
