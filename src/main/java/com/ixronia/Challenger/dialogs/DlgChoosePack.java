/*
 * Runs the static pre-match dialog where the player picks a question pack and a gift, then starts
 * a PK match. show builds the dialog only when none is showing: it sizes it to the screen and
 * wires the pack, gift, start, close and back handlers, then asks GameManager for the current
 * packs and fills the two regular pack slots when the reply arrives. A third "more" slot is backed
 * by the SEPECIALPACKAGE preferences file; updateMoreSpecialPack, listener and
 * delpkg_more_one_listener keep that slot, the file and SpecialPackageListAdapter.hadAddPkgIDList
 * in step. Which pack and gift are chosen is held only in the visibility of the iv_choose_* and
 * iv_flower_chose_* marker views, and the start button reads them to pick one of four launch
 * paths. The static dialog, editor, isLeaderboard and historyPackageNeedTicketNum are shared by
 * all of these, and other code can close or refresh the dialog through DialogServer.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.PKGameMain;
import com.ixronia.Challenger.adapters.PKListAdapter;
import com.ixronia.Challenger.adapters.SpecialPackageListAdapter;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTWData_ApiDataHlp;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.GuideManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.AddSpecialPackageListener;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.Challenger.type.QuestionPack;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class DlgChoosePack {
	/**
	 * The one shared dialog instance, where null means none is open. Every handler reads it, and
	 * each close path sets it back to null so the next show call builds a fresh dialog.
	 */
	static Dialog dialog = null;
	/**
	 * show resets this to false, and show_PKleaderboard sets it to true only after show returns.
	 * The start button reads it at click time to take the 20-stamina path, and the pack callback
	 * reads it to skip restoring the more slot.
	 */
	static boolean isLeaderboard = false;
	/**
	 * Holds -1 until a cost is known. addPkgOk sets it for history packs, and the start button
	 * otherwise loads it from the saved ticket string. Because the field is static, a value set
	 * for one dialog carries over to later ones.
	 */
	static int historyPackageNeedTicketNum = -1;
	
	/**
	 * updateMoreSpecialPack replaces this on every call. That call must therefore run before
	 * listener or delpkg_more_one_listener write through it.
	 */
	static SharedPreferences.Editor  editor;
	private static final String PKG_MORE_ONE = "packagemoreone";
	/**
	 * Name of the preferences file that holds the five packagemoreone* keys for the more slot. It
	 * also holds one key per history pack, whose value is that pack's own id.
	 */
	private static final String SEPECIALPACKAGE = "sepecialpackage";
	
	public static IDialogServer DialogServer = new IDialogServer() {

		@Override
		public void Close(Bundle parameters) {
			// Before dismissing, the window animation is switched to the exit style. If the dialog
			// exists but is not showing, it is left untouched and stays non-null.
			if(dialog!=null && dialog.isShowing()){
				dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
				if(dialog.isShowing())
					dialog.dismiss();
				dialog = null;
			}
		}

		@Override
		public void RefreshComplete() {
			// Hides the progress bar and scrolls challenger_list to the adapter's first item
			// index. This relies on the layout having that list backed by a PKListAdapter.
			if(dialog!=null){
				dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);
				ListView lv = (ListView) dialog.findViewById(R.id.challenger_list);
				lv.setSelection(((PKListAdapter)lv.getAdapter()).getFirstItemIndex());
			}
		}

		@Override
		public void Wait() {
		}

		@Override
		public void onItemSelected(int index) {
			
		}
	};
	
	/**
	 * When info is null, a PKinfo is built by copying the player's fields, so player must be
	 * non-null in that case. The method then switches the dialog into leaderboard mode. If a
	 * dialog is already showing, show builds nothing, but the overrides below still apply to the
	 * open dialog.
	 */
	public static void show_PKleaderboard(Context context, PKinfo info,Playerinfo  player,boolean isRandom,ArrayList<String> src_openids){
		
		if(info==null){
			
		    info = new PKinfo();
			info.name = player.username;
			info.openid = player.openid;
			info.facename = player.facename;
			info.friendtype = player.friendType;
			info.loseme = player.loseme;
			info.winme = player.winme;
			info.level = player.level;
			show(context,info,isRandom,src_openids);
		}else{
			
			show(context,info,isRandom,src_openids);
		}
		
		// This must be set after show, because show resets it to false.
		isLeaderboard = true;
		
		//去掉新增题包功能。
		dialog.findViewById(R.id.iv_pack_more1).setEnabled(false);
		if(dialog.findViewById(R.id.iv_choose_more_1).getVisibility()==View.VISIBLE){
			dialog.findViewById(R.id.iv_choose_1).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.iv_choose_more_1).setVisibility(View.INVISIBLE);
		}
		//去掉选礼物的功能。
		dialog.findViewById(R.id.tv_lollipop).setEnabled(false);
		dialog.findViewById(R.id.tv_milktea).setEnabled(false);
		dialog.findViewById(R.id.tv_thumb).setEnabled(false);
		dialog.findViewById(R.id.tv_heart).setEnabled(false);
		dialog.findViewById(R.id.iv_flower_chose_1).setVisibility(View.INVISIBLE);
		dialog.findViewById(R.id.iv_flower_chose_5).setVisibility(View.VISIBLE);
	}
	/**
	 * Removes the pack's history mark (the key equal to its id) and all five more-slot keys, then
	 * commits. updateMoreSpecialPack then shows the placeholder image again, rewires the add
	 * button, and moves the selection to slot 1 if the more slot had been chosen.
	 */
	static void delpkg_more_one_listener(Context context,SharedPreferences sp,String pkgid_)
	{
		editor.remove(pkgid_);
		editor.remove("packagemoreoneid");
		editor.remove("packagemoreonename");
		editor.remove("packagemoreoneiconurl");
		editor.remove("packagemoreoneqc_consume");
		editor.remove("packagemoreoneticket");
		editor.commit();
		updateMoreSpecialPack(context);
		SpecialPackageListAdapter.hadAddPkgIDList.remove(pkgid_);
	}
	
	/**
	 * Responds only to the more-slot icon. It opens DlgAddPackage, and when a pack comes back it
	 * fills and selects the more slot, shows the pack's cost, saves the pack to preferences, and
	 * shows the delete button.
	 */
	private static void listener(final Context context,final SharedPreferences sp,View view_)
	{
		if(view_.getId()==R.id.iv_pack_more1)
		{
			DlgAddPackage.show(dialog.getContext(),  new AddSpecialPackageListener() {
				@Override
				public void addPkgOk(final QuestionPack q,boolean isHistoryPKG) {
					if(q != null){
						((TextView)(dialog.findViewById(R.id.the_pkg_need_answercard_num)))
						.setText("该题包需"+(q.qc_consume==0?"":(q.qc_consume+"题币+"))+q.ticket+"体力");
				    	dialog.findViewById(R.id.iv_choose_1).setVisibility(View.INVISIBLE);
				    	dialog.findViewById(R.id.iv_choose_2).setVisibility(View.INVISIBLE);
						dialog.findViewById(R.id.iv_choose_more_1).setVisibility(View.VISIBLE);
						dialog.findViewById(R.id.tv_pack_more_1).setTag(q.id);
						((TextView)dialog.findViewById(R.id.tv_pack_more_1)).setText(q.name); 
						ImageView img1 =(ImageView) (dialog.findViewById(R.id.iv_pack_more1));
						// Replaces the add handler, so tapping the icon now reselects this pack
						// instead of opening DlgAddPackage again. Deleting the pack restores the
						// add handler through updateMoreSpecialPack.
						img1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((TextView)(dialog.findViewById(R.id.the_pkg_need_answercard_num)))
								.setText("该题包需"+(q.qc_consume==0?"":(q.qc_consume+"题币+"))+q.ticket+"体力");
						    	dialog.findViewById(R.id.iv_choose_1).setVisibility(View.INVISIBLE);
						    	dialog.findViewById(R.id.iv_choose_2).setVisibility(View.INVISIBLE);
								dialog.findViewById(R.id.iv_choose_more_1).setVisibility(View.VISIBLE);
							}
						});
						BitmapManager.INSTANCE.setImageAndRequest(img1,q.iconURl);
						
				    	//save to the shared preferences.
						editor.putString("packagemoreoneid",q.id);
						editor.putString("packagemoreonename", q.name);
						editor.putString("packagemoreoneiconurl", q.iconURl);
						editor.putString("packagemoreoneqc_consume",String.valueOf(q.qc_consume));
						editor.putString("packagemoreoneticket",String.valueOf(q.ticket));
						
						// A history pack gets a key equal to its own id. At start time,
						// sp.contains(type) uses that key to skip the answer-card check and to
						// charge the stored ticket cost instead of 6.
						if(isHistoryPKG){
							//更新 历史对战使用的题包的 体力消耗
							historyPackageNeedTicketNum = q.ticket;
							editor.putString(q.id, q.id);
						}
							
				    	editor .commit();
				    	
				    	dialog.findViewById(R.id.del_sepecial_pkg_btn1).setVisibility(View.VISIBLE);
				    	dialog.findViewById(R.id.del_sepecial_pkg_btn1).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								delpkg_more_one_listener(context,sp,q.id);
							}
						});
				    	
				    	// The pack callback checks this list to decide whether a stored pack
				    	// choice can reselect the more slot.
				    	SpecialPackageListAdapter.hadAddPkgIDList.add(q.id);
					}
				}
			});
		}
	}
	/**
	 * Builds the dialog only when none exists or the current one is hidden; otherwise the call
	 * returns without effect. Fields such as the pack slots and the start button stay disabled
	 * until the GetQuestionPack callback fills them.
	 */
	public static void show(final Context context,final PKinfo info, final boolean isRandom, final ArrayList<String> src_openids) {
		isLeaderboard = false;
		if(dialog == null || !dialog.isShowing()){
			dialog = new Dialog(context,R.style.NobackDialog);
			Window w = dialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			w.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			lp.dimAmount=0.5f;
			w.setAttributes(lp);
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.dlg_choose_pack, null);
			DisplayMetrics dm;
			dm = dialog.getContext().getResources().getDisplayMetrics();
			// Width is 444/480 of the screen width, and height is 675/480 of the width, capped at
			// the screen height. For a 1080x1920 screen this gives 999x1518, so hScale is about
			// 2.249 and the title height is 121.
			ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels*444/480,Math.min(dm.heightPixels,dm.widthPixels*675/480));
			View bg = v.findViewById(R.id.main_list);
			ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();
    		layoutParam.width = dm.widthPixels*444/480;
    		layoutParam.height = Math.min(dm.heightPixels,dm.widthPixels*675/480);
    		float hScale = layoutParam.height/675.f;
    		bg.setLayoutParams(layoutParam);
    		View title = v.findViewById(R.id.title_area);
    		layoutParam = title.getLayoutParams();
    		layoutParam.height = (int)(54*hScale);
    		title.setLayoutParams(layoutParam);
			dialog.setContentView(v,lay);
			dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out); 
			dialog.show();
			
			// The content stays hidden, and every guide overlay is hidden too (isHideAll true),
			// until the pack data arrives.
			dialog.findViewById(R.id.content_layer).setVisibility(View.INVISIBLE);
			_refreshGuide(true);
			
			
			TextView answerCardNum_ = (TextView) dialog.findViewById(R.id.tv_answer_card_num);
			if(answerCardNum_!=null)
				answerCardNum_.setText(UserData.instance().GetUserInfo().getStrValue("qc_p", "0"));
			
			// Also sets editor, which the later add and delete handlers rely on. The three
			// selection markers are cleared right after, so nothing is chosen until the callback
			// or a tap chooses something.
			updateMoreSpecialPack(context);
			
			dialog.findViewById(R.id.iv_choose_1).setVisibility(View.INVISIBLE);
	    	dialog.findViewById(R.id.iv_choose_2).setVisibility(View.INVISIBLE);
	    	dialog.findViewById(R.id.iv_choose_more_1).setVisibility(View.INVISIBLE);
			final View ivChoose1 = dialog.findViewById(R.id.iv_btn_1);
			ivChoose1.setEnabled(false);
			ivChoose1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					((TextView)(dialog.findViewById(R.id.the_pkg_need_answercard_num)))
					.setText("该题包需6体力");
					dialog.findViewById(R.id.iv_choose_1).setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.iv_choose_2).setVisibility(View.INVISIBLE);
					dialog.findViewById(R.id.iv_choose_more_1).setVisibility(View.INVISIBLE);
				}
			});
			final View ivChoose2 = dialog.findViewById(R.id.iv_btn_2);
			ivChoose2.setEnabled(false);
			ivChoose2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping slot 2 completes the chooseQuestionPack guide step, and the guide
					// overlay is refreshed to the next step.
					if(GuideManager.instance().getGuideStep()== GuideManager.GuideStep.chooseQuestionPack){
						GuideManager.instance().setGuideStepFinished(GuideManager.GuideStep.chooseQuestionPack);
						_refreshGuide(false);
					}
					((TextView)(dialog.findViewById(R.id.the_pkg_need_answercard_num)))
					.setText("该题包需6体力");
					dialog.findViewById(R.id.iv_choose_2).setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.iv_choose_1).setVisibility(View.INVISIBLE);
					dialog.findViewById(R.id.iv_choose_more_1).setVisibility(View.INVISIBLE);
				}
			});
			
			// The first gift marker starts selected, so the default gift count is 1.
			dialog.findViewById(R.id.iv_flower_chose_1).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.iv_flower_chose_2).setVisibility(View.INVISIBLE);
			dialog.findViewById(R.id.iv_flower_chose_3).setVisibility(View.INVISIBLE);
			dialog.findViewById(R.id.iv_flower_chose_4).setVisibility(View.INVISIBLE);
			dialog.findViewById(R.id.iv_flower_chose_5).setVisibility(View.INVISIBLE);
			dialog.findViewById(R.id.iv_flower_chose_6).setVisibility(View.INVISIBLE);
			dialog.findViewById(R.id.iv_flower_chose_7).setVisibility(View.INVISIBLE);
			dialog.findViewById(R.id.iv_flower_chose_8).setVisibility(View.INVISIBLE);
			dialog.findViewById(R.id.iv_flower_chose_9).setVisibility(View.INVISIBLE);
			dialog.findViewById(R.id.iv_flower_chose_10).setVisibility(View.INVISIBLE);
			
			((TextView)dialog.findViewById(R.id.tv_bud_i_have)).
				setText(UserData.instance().GetUserInfo().getStrValue("b","0"));

			// While the guide is active, only tv_lollipop and tv_milktea respond. Choosing milktea
			// at the chooseGift step completes that step. Otherwise the listener leaves exactly
			// one gift marker visible, the one matching the tapped view.
			View.OnClickListener choiceClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(GuideManager.instance().needGuide() 
							&& R.id.tv_lollipop!=v.getId()
							&& R.id.tv_milktea!=v.getId()){
						;
					}
					else{
						if(GuideManager.instance().getGuideStep()== GuideManager.GuideStep.chooseGift
								&& R.id.tv_milktea==v.getId()){
							GuideManager.instance().setGuideStepFinished(GuideManager.GuideStep.chooseGift);
							_refreshGuide(false);
						}
						dialog.findViewById(R.id.iv_flower_chose_1).setVisibility(R.id.tv_lollipop==v.getId()?View.VISIBLE:View.INVISIBLE);
						dialog.findViewById(R.id.iv_flower_chose_2).setVisibility(R.id.tv_milktea==v.getId()?View.VISIBLE:View.INVISIBLE);
						dialog.findViewById(R.id.iv_flower_chose_3).setVisibility(R.id.tv_thumb==v.getId()?View.VISIBLE:View.INVISIBLE);
						dialog.findViewById(R.id.iv_flower_chose_4).setVisibility(R.id.tv_heart==v.getId()?View.VISIBLE:View.INVISIBLE);
						dialog.findViewById(R.id.iv_flower_chose_5).setVisibility(R.id.tv_wine==v.getId()?View.VISIBLE:View.INVISIBLE);
						dialog.findViewById(R.id.iv_flower_chose_6).setVisibility(R.id.tv_flower==v.getId()?View.VISIBLE:View.INVISIBLE);
						dialog.findViewById(R.id.iv_flower_chose_7).setVisibility(R.id.tv_kingcard==v.getId()?View.VISIBLE:View.INVISIBLE);
						dialog.findViewById(R.id.iv_flower_chose_8).setVisibility(R.id.tv_ring==v.getId()?View.VISIBLE:View.INVISIBLE);
						dialog.findViewById(R.id.iv_flower_chose_9).setVisibility(R.id.tv_cellphone==v.getId()?View.VISIBLE:View.INVISIBLE);
						dialog.findViewById(R.id.iv_flower_chose_10).setVisibility(R.id.tv_car==v.getId()?View.VISIBLE:View.INVISIBLE);					
					}
				}
			};
			dialog.findViewById(R.id.tv_lollipop).setOnClickListener(choiceClickListener );
			dialog.findViewById(R.id.tv_milktea).setOnClickListener(choiceClickListener );
			dialog.findViewById(R.id.tv_thumb).setOnClickListener(choiceClickListener );
			dialog.findViewById(R.id.tv_heart).setOnClickListener(choiceClickListener );
			
			dialog.findViewById(R.id.tv_wine).setOnClickListener(choiceClickListener );
			dialog.findViewById(R.id.tv_flower).setOnClickListener(choiceClickListener );
			dialog.findViewById(R.id.tv_kingcard).setOnClickListener(choiceClickListener );
			dialog.findViewById(R.id.tv_ring).setOnClickListener(choiceClickListener );
			dialog.findViewById(R.id.tv_cellphone).setOnClickListener(choiceClickListener );
			dialog.findViewById(R.id.tv_car).setOnClickListener(choiceClickListener );
			
			// Stays disabled until the callback fills slot 1.
			dialog.findViewById(R.id.btn_start_game).setEnabled(false);
			//点击开始游戏-----------
			dialog.findViewById(R.id.btn_start_game).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GuideManager.GuideStep gs = GuideManager.instance().getGuideStep();
					// While the guide waits for a gift or pack choice, the start button does
					// nothing.
					if(gs == GuideManager.GuideStep.chooseGift || gs== GuideManager.GuideStep.chooseQuestionPack)
						return;
					if(GuideManager.instance().getGuideStep()== GuideManager.GuideStep.startPK){
						GuideManager.instance().setGuideStepFinished(GuideManager.GuideStep.startPK);
						_refreshGuide(false);
					}

					// Maps the first visible gift marker, in order, to a count: 1, 11, 99, 520,
					// 588, 999, 1288, 4999, 5288 or 9999. If no marker is visible, the count stays
					// 1.
					int gift_num = 1;
					if(dialog.findViewById(R.id.iv_flower_chose_1).getVisibility()==View.VISIBLE){
						gift_num = 1;
					}else if(dialog.findViewById(R.id.iv_flower_chose_2).getVisibility()==View.VISIBLE){
						gift_num = 11;
					}else if(dialog.findViewById(R.id.iv_flower_chose_3).getVisibility()==View.VISIBLE){
						gift_num = 99;
					}else if(dialog.findViewById(R.id.iv_flower_chose_4).getVisibility()==View.VISIBLE){
						gift_num = 520;
					}else if(dialog.findViewById(R.id.iv_flower_chose_5).getVisibility()==View.VISIBLE){
						gift_num = 588;
					}else if(dialog.findViewById(R.id.iv_flower_chose_6).getVisibility()==View.VISIBLE){
						gift_num = 999;
					}else if(dialog.findViewById(R.id.iv_flower_chose_7).getVisibility()==View.VISIBLE){
						gift_num = 1288;
					}else if(dialog.findViewById(R.id.iv_flower_chose_8).getVisibility()==View.VISIBLE){
						gift_num = 4999;
					}else if(dialog.findViewById(R.id.iv_flower_chose_9).getVisibility()==View.VISIBLE){
						gift_num = 5288;
					}else if(dialog.findViewById(R.id.iv_flower_chose_10).getVisibility()==View.VISIBLE){
						gift_num = 9999;
					}
					final int flower = gift_num;
					
					// If the gift count is larger than the user's "b" value, which tv_bud_i_have
					// displays, DlgShop.budEmpty opens and no match starts.
					if(flower>UserData.instance().GetUserInfo().getIntValue("b")){
						DlgShop.budEmpty(context);
					}else{
						SharedPreferences sp= context.getSharedPreferences(SEPECIALPACKAGE, Context.MODE_PRIVATE);
						String _type = "";
						String packageIdString = "";
						boolean needAnswerCard = false;
						//是否选中，表明题包的第一个
						if(dialog.findViewById(R.id.iv_choose_1).getVisibility()==View.VISIBLE){
							_type = (String)dialog.findViewById(R.id.tv_pack_1).getTag();
							packageIdString = ((TextView)dialog.findViewById(R.id.tv_pack_1)).getText().toString();
						}
						else if(dialog.findViewById(R.id.iv_choose_2).getVisibility()==View.VISIBLE){
							_type = (String)dialog.findViewById(R.id.tv_pack_2).getTag();
							packageIdString = ((TextView)dialog.findViewById(R.id.tv_pack_2)).getText().toString();
						}
						//选中第三个 更多特别题包
						else if(dialog.findViewById(R.id.iv_choose_more_1).getVisibility()==View.VISIBLE){
							_type = (String)dialog.findViewById(R.id.tv_pack_more_1).getTag();//从TAG里获取包ID
							packageIdString = ((TextView)dialog.findViewById(R.id.tv_pack_more_1)).getText().toString();
							// A more-slot pack needs an answer card only when it has no history
							// mark in the preferences file.
							if(sp.contains(_type)){
								needAnswerCard = false;
							}else{
								needAnswerCard = true;
							}
						}
						final String type = _type;
						//记录题包名称
						final String pkgID =
								packageIdString.length()>0?packageIdString:((TextView)dialog.findViewById(R.id.tv_pack_1)).getText().toString();
						// With no marker visible, or a slot whose tag was never set (for example
						// after the pack request failed), the click does nothing.
						if(type == null || type.equals(""))
							return;
						else if( ( needAnswerCard )	
							&& (UserData.instance().GetUserInfo().getIntValue("qc_p") < 1) ){
							DlgShop.answerCardEmpty(context,
									(String)dialog.findViewById(R.id.tv_pack_1).getTag());
						}
						//邀请好友对战。
						else if(info==null && src_openids!=null){
							UsageLog.instance().sendMessage("PACK_start",UserData.instance().GetUserInfo().getStrValue("t"),
									type,String.valueOf(flower));
							UsageLog.instance().sendMessage("ANS_open","challenge");
							if(DlgLeaderboard.DialogServer!=null)
								DlgLeaderboard.DialogServer.Close(null);
							PKGameMain.start(
									context,
									0,
									null,
									flower,//bud
									type,
									1,"0",src_openids);
							AppUtils.instance().setQuestionPackChoice(type);
							
							Constant.curPackageIdString = packageIdString;
						}
						else if(isLeaderboard){
							if(Challenger.HasHp(20)){
								DlgAnimation.show(context, 4, 20, new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										if(DlgLeaderboard.DialogServer!=null)
											DlgLeaderboard.DialogServer.Close(null);
										DialogServer.Close(null);
										UsageLog.instance().sendMessage("PACK_start",
												UserData.instance().GetUserInfo().getStrValue("t"),type,String.valueOf(flower));
										UsageLog.instance().sendMessage("ANS_open","challenge");
										PKGameMain.start(
												context,
												20,
										        new Playerinfo(info.name , info.openid, info.facename, 
							                    		info.friendtype, 0, info.loseme, 
							                    		info.winme,info.level),
							            flower,
							            type,
										3,"0",null);
										AppUtils.instance().setQuestionPackChoice(type);
										
										Constant.curPackageIdString = pkgID;
									}
								});
							}else{
								DialogServer.Close(null);
								DlgShop.hpEmpty(context,20);
							}
						}
						else if(sp.contains(type)){
							//之前有进行过的PK！
							if(historyPackageNeedTicketNum<0)
								historyPackageNeedTicketNum = Integer.parseInt(sp.getString("packagemoreoneticket","6"));
							if(Challenger.HasHp(historyPackageNeedTicketNum)){
								DlgAnimation.show(context,
										4, historyPackageNeedTicketNum<0?6: historyPackageNeedTicketNum , 
										new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												if(DlgLeaderboard.DialogServer!=null)
													DlgLeaderboard.DialogServer.Close(null);
												DialogServer.Close(null);
												UsageLog.instance().sendMessage("PACK_start",
														UserData.instance().GetUserInfo().getStrValue("t"),type,String.valueOf(flower));
												UsageLog.instance().sendMessage("ANS_open","challenge");
												PKGameMain.start(
														context,
														historyPackageNeedTicketNum<0?6: historyPackageNeedTicketNum ,
												        new Playerinfo(info.name , info.openid, info.facename, 
									                    		info.friendtype, 0, info.loseme, 
									                    		info.winme,info.level),
									            flower,
									            type,
												4,"0",null);
												AppUtils.instance().setQuestionPackChoice(type);

												Constant.curPackageIdString = pkgID;
											}
										});
							}else{
								DialogServer.Close(null);
								DlgShop.hpEmpty(context,historyPackageNeedTicketNum );
							}
						}else{
							if(Challenger.HasHp(6)){
								DlgAnimation.show(context, 4, 6, new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										DialogServer.Close(null);
										if(DlgLeaderboard.DialogServer!=null)
											DlgLeaderboard.DialogServer.Close(null);
										UsageLog.instance().sendMessage("PACK_start",
												UserData.instance().GetUserInfo().getStrValue("t"),type,String.valueOf(flower));
										UsageLog.instance().sendMessage("ANS_open","challenge");
										PKGameMain.start(
												context,
										        6,
										        new Playerinfo(info.name , info.openid, info.facename, 
							                    		info.friendtype, 0, info.loseme, 
							                    		info.winme,info.level),
							            flower,
							            type,
										0,"0",null);
										if(isRandom)
											Challenger.refreshRandomPlayers(null);
										AppUtils.instance().setQuestionPackChoice(type);
										
										Constant.curPackageIdString = pkgID;
									}
								});
							}else{
								DialogServer.Close(null);
								DlgShop.hpEmpty(context,6);
							}
						}
					}
				}
			});

			// The reply can arrive after the dialog was closed, so a null dialog makes the
			// callback return. On failure the dialog is closed.
			GameManager.instance().GetQuestionPack(new DTWData.IDTWDataListener(){
				@Override
				public void docomplete(int code, DTWData.DTWObject data) {
					if(dialog==null)
						return;
					if(code==DTWData.SUCCESS){
						// Joins the names listed under "next" with '、' for tv_next_week.
						String nextWeek = DTWData_ApiDataHlp.implode('、', data.getArrayListValue("next"));
						TextView tvNextWeek =  (TextView) dialog.findViewById(R.id.tv_next_week);
						tvNextWeek.setText(nextWeek);
						tvNextWeek.requestFocus();
						
						String qType = AppUtils.instance().getQuestionPackChoice();
						ArrayList<DTWData.DTWObject> currUse = data.getArrayListValue("ps");
						// The first two entries of "ps" fill slots 1 and 2 with name, id tag and
						// picture, and enable their buttons; a missing entry shows "X". A slot is
						// preselected when its id equals the stored pack choice. The start button
						// is enabled only when slot 1 is filled.
						if(currUse.size()>=1){
							TextView tv1 = (TextView) dialog.findViewById(R.id.tv_pack_1);
							tv1.setText(currUse.get(0).getStrValue("name"));
							tv1.setTag(new String(currUse.get(0).getStrValue("id")));
							ImageView iv1 = (ImageView) dialog.findViewById(R.id.iv_pack_1);
							BitmapManager.INSTANCE.setImageAndRequestWithoutDefaultImage(iv1, currUse.get(0).getStrValue("pic_url"));
							ivChoose1.setEnabled(true);
							dialog.findViewById(R.id.btn_start_game).setEnabled(true);
							if(qType.equals(currUse.get(0).getStrValue("id"))){
								dialog.findViewById(R.id.iv_choose_1).setVisibility(View.VISIBLE);
							}
						}
						else{
							((TextView) dialog.findViewById(R.id.tv_pack_1)).setText("X");
						}
						if(currUse.size()>=2){
							TextView tv2 = (TextView) dialog.findViewById(R.id.tv_pack_2);
							tv2.setText(currUse.get(1).getStrValue("name"));
							tv2.setTag(new String(currUse.get(1).getStrValue("id")));
							ImageView iv2 = (ImageView) dialog.findViewById(R.id.iv_pack_2);
							BitmapManager.INSTANCE.setImageAndRequestWithoutDefaultImage(iv2, currUse.get(1).getStrValue("pic_url"));
							ivChoose2.setEnabled(true);
							if(qType.equals(currUse.get(1).getStrValue("id"))){
								dialog.findViewById(R.id.iv_choose_2).setVisibility(View.VISIBLE);
							}
						}else{
							((TextView) dialog.findViewById(R.id.tv_pack_2)).setText("X");
						}
						
						// If neither regular slot was preselected, the stored choice can select
						// the more slot with its saved cost. This happens only outside leaderboard
						// mode and when the choice equals the saved more-slot id. Any other case
						// falls back to slot 1 at 6 stamina.
						if(dialog.findViewById(R.id.iv_choose_1).getVisibility()==View.VISIBLE ||
				    			dialog.findViewById(R.id.iv_choose_2).getVisibility()==View.VISIBLE){
					    	((TextView)(dialog.findViewById(R.id.the_pkg_need_answercard_num)))
							.setText("该题包需6体力");
					    }
					    else
					    {//check if had history.
					    	
								if(SpecialPackageListAdapter.hadAddPkgIDList.contains(qType))
								{
									final  SharedPreferences sp= context.getSharedPreferences(SEPECIALPACKAGE, Context.MODE_PRIVATE);
									if( !isLeaderboard && sp.getString("packagemoreoneid","").equals(qType) ){
										
										dialog.findViewById(R.id.iv_choose_more_1).setVisibility(View.VISIBLE);
										String qc_consume = sp.getString("packagemoreoneqc_consume","0");
										String ticket = sp.getString("packagemoreoneticket","6");
										((TextView)(dialog.findViewById(R.id.the_pkg_need_answercard_num)))
										.setText("该题包需"+(qc_consume.equals("0")?"":(qc_consume+"题币+"))+ticket+"体力");
									}else{
										dialog.findViewById(R.id.iv_choose_1).setVisibility(View.VISIBLE);
										((TextView)(dialog.findViewById(R.id.the_pkg_need_answercard_num)))
										.setText("该题包需6体力");
									}
								}else{
									dialog.findViewById(R.id.iv_choose_1).setVisibility(View.VISIBLE);
									((TextView)(dialog.findViewById(R.id.the_pkg_need_answercard_num)))
									.setText("该题包需6体力");
								}
					    }
						// Shows the content, hides the progress bar and shows the guide overlay
						// for the current step.
						dialog.findViewById(R.id.content_layer).setVisibility(View.VISIBLE);
						dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.INVISIBLE);
						
						_refreshGuide(false);
					} else {
						DialogServer.Close(null);
					}
				}
			});

			// The close button is ignored while the guide is active. Otherwise it logs the close,
			// dismisses the dialog and clears the shared reference.
			dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// 当指引没有完成时，此处不可关闭。
					if(GuideManager.instance().needGuide())
						return;
					UsageLog.instance().sendMessage("PACK_close");
					if(dialog!=null){
						if(dialog.isShowing())
							dialog.dismiss();
						dialog = null;
					}
				}
			});
	        // Every back-key down event is consumed, so default back handling never dismisses the
	        // dialog. During the guide the back key does nothing; all other keys pass through with
	        // false.
	        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					boolean r = false;
					if(keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN){
						//指引过程中 屏蔽此功能
						if(!GuideManager.instance().needGuide() && dialog!=null){
							if(dialog.isShowing())
								dialog.dismiss();
							dialog = null;
						}
						r = true;
					}
					return r;
				}
	        });
		}
	}
	/**
	 * The close button is hidden while the guide is needed. Each of the three overlays, and its
	 * finger animation, shows only when its step is current and isHideAll is false.
	 */
	static void _refreshGuide(boolean isHideAll){
		dialog.findViewById(R.id.btn_close).setVisibility(
				GuideManager.instance().needGuide()?View.GONE:View.VISIBLE);
		boolean bShow;
		
		bShow = !isHideAll && GuideManager.GuideStep.chooseQuestionPack==GuideManager.instance().getGuideStep();
		dialog.findViewById(R.id.guide5).setVisibility(bShow?View.VISIBLE:View.GONE);
		GuideManager.playJumpAnimation(dialog.findViewById(R.id.iv_guide_finger5), bShow);
		
		bShow = !isHideAll && GuideManager.GuideStep.chooseGift==GuideManager.instance().getGuideStep();
		dialog.findViewById(R.id.guide6).setVisibility(bShow?View.VISIBLE:View.GONE);
		GuideManager.playJumpAnimation(dialog.findViewById(R.id.iv_guide_finger6), bShow);
		
		bShow = !isHideAll && GuideManager.GuideStep.startPK ==GuideManager.instance().getGuideStep();
		dialog.findViewById(R.id.guide7).setVisibility(bShow?View.VISIBLE:View.GONE);
		GuideManager.playJumpAnimation(dialog.findViewById(R.id.iv_guide_finger7), bShow);	
	}
	/**
	 * Rebuilds the more slot from the preferences file. It first records whether that slot was
	 * selected, clears hadAddPkgIDList and takes a fresh editor. After this call the list holds at
	 * most the one saved id.
	 */
	private static void updateMoreSpecialPack(final Context context)
	{
		boolean haspkgmoreSelected = false;
		if(dialog.findViewById(R.id.iv_choose_more_1).getVisibility() == View.VISIBLE)
		{
			haspkgmoreSelected = true;
		}
		
		SpecialPackageListAdapter.hadAddPkgIDList.clear();
	
		final  SharedPreferences sharedPreferences = 
				context.getSharedPreferences(SEPECIALPACKAGE, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		// Tapping the add button does nothing while the guide is active.
		View.OnClickListener AddPackageListener = new View.OnClickListener() {
			public void onClick(View arg0) {
				if( GuideManager.instance().needGuide() )//指引时候，屏蔽 增加题包的按钮。
					return;
				listener(context,sharedPreferences,arg0);
			}
		};

		// With a saved pack, the slot shows its name, id tag and icon, and gets a reselect handler
		// and a delete button. Without one, the slot shows the placeholder image and hides its
		// marker and delete button.
		if(sharedPreferences.contains("packagemoreoneid"))
		{
			final String pkgidString =  sharedPreferences.getString("packagemoreoneid","");
			dialog.findViewById(R.id.tv_pack_more_1).setTag(pkgidString);
			((TextView)dialog.findViewById(R.id.tv_pack_more_1)).
			 setText( sharedPreferences.getString("packagemoreonename",""));
			ImageView img1 =(ImageView) (dialog.findViewById(R.id.iv_pack_more1));
			img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cost is read when the icon is tapped, so it reflects the latest saved
					// values.
					String qc_consume = sharedPreferences.getString("packagemoreoneqc_consume","0");
					String ticket = sharedPreferences.getString("packagemoreoneticket","6");
					((TextView)(dialog.findViewById(R.id.the_pkg_need_answercard_num)))
					.setText("该题包需"+(qc_consume.equals("0")?"":(qc_consume+"题币+"))+ticket+"体力");
					dialog.findViewById(R.id.iv_choose_1).setVisibility(View.INVISIBLE);
					dialog.findViewById(R.id.iv_choose_2).setVisibility(View.INVISIBLE);
					dialog.findViewById(R.id.iv_choose_more_1).setVisibility(View.VISIBLE);
				}
			});
			BitmapManager.INSTANCE.setImageAndRequest(img1,
					sharedPreferences.getString("packagemoreoneiconurl",""));
	    	
	    	dialog.findViewById(R.id.del_sepecial_pkg_btn1).setVisibility(View.VISIBLE);
	    	dialog.findViewById(R.id.del_sepecial_pkg_btn1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delpkg_more_one_listener(context,sharedPreferences,pkgidString);
				}
			});
	    	SpecialPackageListAdapter.hadAddPkgIDList.add(pkgidString);
		}else{
			((ImageView) (dialog.findViewById(R.id.iv_pack_more1))).
			setImageResource(R.drawable.question_pack_more);
			dialog.findViewById(R.id.iv_choose_more_1).setVisibility(View.INVISIBLE);
			dialog.findViewById(R.id.del_sepecial_pkg_btn1).setVisibility(View.GONE);
			
			dialog.findViewById(R.id.iv_pack_more1).setOnClickListener(AddPackageListener);
		}
		
		//del && addpkg_staus depend on the preference file.
		if(haspkgmoreSelected 
			&& dialog.findViewById(R.id.iv_choose_more_1).getVisibility() != View.VISIBLE)
		{
			dialog.findViewById(R.id.iv_choose_1).setVisibility(View.VISIBLE);
			((TextView)(dialog.findViewById(R.id.the_pkg_need_answercard_num)))
			.setText("该题包需6体力");
		}
	}
}
