/*
 * Shows a leaderboard dialog held in one static Dialog, sized from the screen width, listing
 * players through LeaderboardListAdapter and titled by a board type code such as "s_a" or "f_f".
 * showLeaderBoard builds the window, installs the adapter, the close and back handlers and a
 * reward-rule popup, then asks for the remaining ranking time. It calls changeToType last, which
 * sets the title, colour and rule button and stores the type code as the button's tag for the
 * popup to read. updateRankTimer draws the shared countdown mRankTimerSeconds into the rest-time
 * label. The adapter reports back through DialogServer, which can close the dialog or hide its
 * progress bar.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixronia.Challenger.adapters.LeaderboardListAdapter;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTW_UpdateConfig;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.Challenger.type.RankReward;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class DlgLeaderboard {
	/**
	 * The single leaderboard window. It is set to null whenever it is closed, so the next
	 * showLeaderBoard builds a new one; most entry points check it for null before touching views.
	 */
	public static Dialog dialog	= null;
	/**
	 * Seconds left in the ranking period. It stays -1 until the server reply arrives, and any
	 * negative value blanks the rest-time label.
	 */
	private static int mRankTimerSeconds	= -1;
	/**
	 * Adapter for the current list; replaced each time showLeaderBoard builds a dialog.
	 */
	private static LeaderboardListAdapter leaderboardListAdapter	= null;
	/**
	 * True while a reward-rule popup is open, so repeated clicks on the rule button don't stack
	 * popups; the popup's dismiss listener resets it.
	 */
	static boolean rule_pop_isShow = false;
	/**
	 * Sets the title text and colour for the board type, and shows the reward-rule button only
	 * when the matching reward list in the rank config is non-empty. Codes "s_a", "b_a" and "f_a"
	 * get one colour and all others another; an unknown code gets only the colour and the tag. The
	 * type is stored as the button's tag because the rule popup's click handler branches on it.
	 * Returns early when no dialog exists or the type is null or empty.
	 */
	static public void changeToType_LastWeek(Boolean islastWeek,String newType)
	{
		if(dialog==null||newType==null||newType.length()<=0)
			return;
		TextView tv_dlg_title = (TextView)dialog.findViewById(R.id.tv_dlg_title);
		Button btn_reward_rule	= (Button)dialog.findViewById(R.id.reward_rule_button);
		btn_reward_rule.setTag(newType);
		
		if(newType.equals("s_a")||newType.equals("b_a")||newType.equals("f_a")) {
			tv_dlg_title.setTextColor(Color.parseColor("#6c2d06"));
		} else {
			tv_dlg_title.setTextColor(Color.parseColor("#045888"));
		}
		if(newType.equals("s_a")){
			tv_dlg_title.setText(	islastWeek?R.string.last_week_all_leaderboard_total:R.string.cur_week_all_leaderboard_total);
			// Each branch follows this pattern: its own reward list decides the button's
			// visibility, and GONE removes the button's space entirely.
			if(GameManager.instance().GetUpdateConfig().mRankConfig.all_score_reward.size()>0) {
				btn_reward_rule.setText(R.string.total_reward_rule);
				btn_reward_rule.setVisibility(View.VISIBLE);
			} else {
				btn_reward_rule.setVisibility(View.GONE);
			}
		}else if(newType.equals("s_f")){
			tv_dlg_title.setText(	islastWeek?R.string.last_week_friend_leaderboard_total:R.string.cur_week_friend_leaderboard_total);	
			if(GameManager.instance().GetUpdateConfig().mRankConfig.friend_score_reward.size()>0) {
				btn_reward_rule.setText(R.string.total_reward_rule);
				btn_reward_rule.setVisibility(View.VISIBLE);
			} else {
				btn_reward_rule.setVisibility(View.GONE);
			}
		}else if(newType.equals("b_a")){
			tv_dlg_title.setText(	islastWeek?R.string.last_week_all_leaderboard_rich:R.string.cur_week_all_leaderboard_rich);
			if(GameManager.instance().GetUpdateConfig().mRankConfig.all_rich_reward.size()>0) {
				btn_reward_rule.setText(R.string.rich_reward_rule);
				btn_reward_rule.setVisibility(View.VISIBLE);
			} else {
				btn_reward_rule.setVisibility(View.GONE);
			}
		}else if(newType.equals("b_f")){
			tv_dlg_title.setText(	islastWeek?R.string.last_week_friend_leaderboard_rich:R.string.cur_week_friend_leaderboard_rich);
			if(GameManager.instance().GetUpdateConfig().mRankConfig.friend_rich_reward.size()>0) {
				btn_reward_rule.setText(R.string.rich_reward_rule);
				btn_reward_rule.setVisibility(View.VISIBLE);
			} else {
				btn_reward_rule.setVisibility(View.GONE);
			}
		}else if(newType.equals("f_a")){
			tv_dlg_title.setText(	islastWeek?R.string.last_week_all_leaderboard_flower:R.string.cur_week_all_leaderboard_flower);
			if(GameManager.instance().GetUpdateConfig().mRankConfig.all_flower_reward.size()>0) {
				btn_reward_rule.setText(R.string.flower_reward_rule);
				btn_reward_rule.setVisibility(View.VISIBLE);
			} else {
				btn_reward_rule.setVisibility(View.GONE);
			}
		}else if(newType.equals("f_f")){
			tv_dlg_title.setText(	islastWeek?R.string.last_week_friend_leaderboard_flower:R.string.cur_week_friend_leaderboard_flower);
			if(GameManager.instance().GetUpdateConfig().mRankConfig.friend_flower_reward.size()>0) {
				btn_reward_rule.setText(R.string.flower_reward_rule);
				btn_reward_rule.setVisibility(View.VISIBLE);
			} else {
				btn_reward_rule.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Pass-through used at the end of showLeaderBoard.
	 */
	static public void changeToType(boolean islastWeek,String newType)
	{
		changeToType_LastWeek(islastWeek,newType);
	}
	/**
	 * Adds nInc to the shared countdown even when no dialog is shown; passing 0 only redraws. The
	 * label shows days, hours and minutes when at least a day remains, hours and minutes when at
	 * least an hour remains, and otherwise minutes and seconds, or seconds alone. Example: 93784 s
	 * gives day 1, hour 2, min 3, sec 4, shown as days, hours and minutes with the seconds
	 * dropped.
	 */
	static public void updateRankTimer(int nInc)
	{
		mRankTimerSeconds += nInc;
		// Any exception while updating the label is swallowed, so a timer update never throws to
		// its caller.
		try{
			if(dialog!=null&&dialog.isShowing())
			{
				TextView tvRestTime	= (TextView)dialog.findViewById(R.id.tv_rest_time);
				if(tvRestTime!=null)
				{
					if(mRankTimerSeconds<0)
						tvRestTime.setText("");
					else
					{
						int day = mRankTimerSeconds/3600/24;
						int hour = mRankTimerSeconds/3600%24;
						int min = mRankTimerSeconds/60%60;
						int sec = mRankTimerSeconds%60;
						String text = "";
						if(day>0){
							text= String.valueOf(day)+ "天" + String.valueOf(hour) + "小时" + String.valueOf(min) + "分钟";
						}
						else if(hour>0)
							text = String.valueOf(hour)+"小时"+ String.valueOf(min) +"分钟";
						else 
						{
							if(min>0)
								text = String.valueOf(min)+"分"+String.valueOf(sec)+"秒";
							else
								text = String.valueOf(sec)+"秒";
						}
						tvRestTime.setText(text);
					}
				}
			}
		}catch(Exception ex){}
	}
	/**
	 * Builds and shows the dialog for one board type. If a dialog is already showing, a
	 * current-week request is ignored. A last-week request dismisses the old dialog with the
	 * push-out animation and replaces it. mypos, myscore, ranklist and needScore go straight to
	 * the adapter.
	 */
	static public void showLeaderBoard(boolean islastWeek,Context context,String newtype, int mypos, int myscore, ArrayList<Playerinfo> ranklist, int needScore)
	{
		if(dialog!=null&&dialog.isShowing())
		{
			if(islastWeek==false)
				return;
			dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
			dialog.dismiss();
		}
		dialog = new Dialog(context,R.style.NobackDialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Dims the activity behind the dialog to half.
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);
		
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_leaderboard, null);
		DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
	    // The content view fills the whole screen; the panel inside it is sized below.
	    ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);  
	    
		View bg = view.findViewById(R.id.main_list);
		ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();
		// The panel is 444/480 of the screen width wide and 675/480 of the width tall, capped at
		// the screen height; hScale maps the 675-unit design height to pixels. Example: on
		// 1080x1920 the panel is 999 by min(1920, 1518)=1518 and hScale is about 2.249, so the
		// button layer is 1551 and the title 150 pixels tall.
		layoutParam.width = dm.widthPixels * 444 / 480;
		layoutParam.height = Math.min(dm.heightPixels, dm.widthPixels * 675 / 480);
		
		float hScale = (float)layoutParam.height/675f; 
		bg.setLayoutParams(layoutParam);
		
		View btnLayer = view.findViewById(R.id.btn_layer);
		layoutParam = btnLayer.getLayoutParams();
		layoutParam.width = dm.widthPixels * 444 / 480;
		layoutParam.height = (int) (690f*hScale);
		btnLayer.setLayoutParams(layoutParam);
		
		View title = view.findViewById(R.id.title_area);
		layoutParam = title.getLayoutParams();
		layoutParam.height = (int) (67f*hScale);
		title.setLayoutParams(layoutParam);
		
		// From here on, views are found through the dialog, which needs the content set first.
		dialog.setContentView(view,lay);
		dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
		dialog.show();
		
		ListView lv= (ListView)dialog.findViewById(R.id.lv_leaderboard);
		leaderboardListAdapter = new LeaderboardListAdapter(context,islastWeek,newtype,mypos, myscore, ranklist,needScore);
		// The adapter calls back through DialogServer to close the dialog or hide the waiting bar.
		leaderboardListAdapter.setDialogServer(DialogServer);
	    lv.setAdapter(leaderboardListAdapter);
	    
	    TextView tv_rest_time	= (TextView)dialog.findViewById(R.id.tv_rest_time);
	    // Last-week boards hide the countdown but keep its space, because INVISIBLE is used rather
	    // than GONE.
	    if(tv_rest_time!=null)
	    	tv_rest_time.setVisibility(islastWeek?View.INVISIBLE:View.VISIBLE);
	    
	    // Reward rule button: shows the rules of the current board type in a popup
	    dialog.findViewById(R.id.reward_rule_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores clicks while a popup from an earlier click is still open.
				if(!rule_pop_isShow)
				{
					View contentView =LayoutInflater.from(context).inflate(R.layout.dlg_reward_rule, null);
					TextView ruleTitle = (TextView) contentView.findViewById(R.id.title);
					TextView ruleContent = (TextView) contentView.findViewById(R.id.content);
					TextView ruleInstruction	= (TextView)contentView.findViewById(R.id.instruction);
					DTW_UpdateConfig dtw_UpdateConfig = GameManager.instance().GetUpdateConfig();
					// Without a rank config the popup still opens, but with the layout's default
					// texts.
					if(dtw_UpdateConfig != null && dtw_UpdateConfig.mRankConfig != null) {
						StringBuilder strBuilder = new StringBuilder();
						// The tag set by changeToType_LastWeek selects the reward list. Only the
						// all-player boards send a usage log message.
						if(v.getTag().equals("f_a")){
							if(dtw_UpdateConfig.mRankConfig.all_flower_reward.size()>0){
							 	UsageLog.instance().sendMessage("RANK_rule_flower");
								ruleTitle.setText(R.string.cur_week_all_flower_reward_rule);
								// Joins the non-empty reward strings with newlines, and the
								// substring cuts off the last newline. Example: rewards "A", ""
								// and "B" give "A\nB\n", then "A\nB". If every string is empty,
								// the no-reward text is shown instead.
								for(RankReward rankReward:dtw_UpdateConfig.mRankConfig.all_flower_reward){
									String tmpString = rankReward.getString();
									if(tmpString.length()>0)
										strBuilder.append(rankReward.getString()).append("\n");
								}
								ruleContent.setText(strBuilder.length()>0? strBuilder.substring(0, strBuilder.length()-1):context.getString(R.string.now_not_reward_rule));
							} else {
								ruleContent.setText(R.string.now_not_reward_rule);
							}
							// Flower boards get this instruction text; the score and rich boards
							// get the other one.
							ruleInstruction.setText(R.string.flower_reward_rule_toast);
						}else if(v.getTag().equals("b_a")){
							if(dtw_UpdateConfig.mRankConfig.all_rich_reward.size()>0){
								UsageLog.instance().sendMessage("RANK_rule_rich");
								ruleTitle.setText(R.string.cur_week_all_rich_reward_rule);
								for(RankReward rankReward:dtw_UpdateConfig.mRankConfig.all_rich_reward){
									String tmpString = rankReward.getString();
									if(tmpString.length()>0)
										strBuilder.append(rankReward.getString()).append("\n");
								}
								ruleContent.setText(strBuilder.length()>0? strBuilder.substring(0, strBuilder.length()-1):context.getString(R.string.now_not_reward_rule));
							} else {
								ruleContent.setText(R.string.now_not_reward_rule);
							}
							ruleInstruction.setText(R.string.not_flower_reward_rule_toast);
						}else if(v.getTag().equals("s_a")){
							if(dtw_UpdateConfig.mRankConfig.all_score_reward.size()>0){
								UsageLog.instance().sendMessage("RANK_rule_score");
								ruleTitle.setText(R.string.cur_week_all_total_reward_rule);
								for(RankReward rankReward:dtw_UpdateConfig.mRankConfig.all_score_reward){
									String tmpString = rankReward.getString();
									if(tmpString.length()>0)
										strBuilder.append(rankReward.getString()).append("\n");
								}
								ruleContent.setText(strBuilder.length()>0? strBuilder.substring(0, strBuilder.length()-1):context.getString(R.string.now_not_reward_rule));
							} else {
								ruleContent.setText(R.string.now_not_reward_rule);
							}
							ruleInstruction.setText(R.string.not_flower_reward_rule_toast);
						}else if(v.getTag().equals("f_f")){
							if(dtw_UpdateConfig.mRankConfig.friend_flower_reward.size()>0){
								ruleTitle.setText(R.string.cur_week_friend_flower_reward_rule);
								for(RankReward rankReward:dtw_UpdateConfig.mRankConfig.friend_flower_reward){
									String tmpString = rankReward.getString();
									if(tmpString.length()>0)
										strBuilder.append(rankReward.getString()).append("\n");
								}
								ruleContent.setText(strBuilder.length()>0? strBuilder.substring(0, strBuilder.length()-1):context.getString(R.string.now_not_reward_rule));
							} else {
								ruleContent.setText(R.string.now_not_reward_rule);
							}
							ruleInstruction.setText(R.string.flower_reward_rule_toast);
						}else if(v.getTag().equals("s_f")){
							if(dtw_UpdateConfig.mRankConfig.friend_score_reward.size()>0){
								ruleTitle.setText(R.string.cur_week_friend_total_reward_rule);
								for(RankReward rankReward:dtw_UpdateConfig.mRankConfig.friend_score_reward){
									String tmpString = rankReward.getString();
									if(tmpString.length()>0)
										strBuilder.append(rankReward.getString()).append("\n");
								}
								ruleContent.setText(strBuilder.length()>0? strBuilder.substring(0, strBuilder.length()-1):context.getString(R.string.now_not_reward_rule));
							} else {
								ruleContent.setText(R.string.now_not_reward_rule);
							}
							ruleInstruction.setText(R.string.not_flower_reward_rule_toast);
						}else if(v.getTag().equals("b_f")){
							if(dtw_UpdateConfig.mRankConfig.friend_rich_reward.size()>0){
								ruleTitle.setText(R.string.cur_week_friend_rich_reward_rule);
								for(RankReward rankReward:dtw_UpdateConfig.mRankConfig.friend_rich_reward){
									String tmpString = rankReward.getString();
									if(tmpString.length()>0)
										strBuilder.append(rankReward.getString()).append("\n");
								}
								ruleContent.setText(strBuilder.length()>0? strBuilder.substring(0, strBuilder.length()-1):context.getString(R.string.now_not_reward_rule));
							} else {
								ruleContent.setText(R.string.now_not_reward_rule);
							}
							ruleInstruction.setText(R.string.not_flower_reward_rule_toast);
						}
					}
					PopupWindow popwin = new PopupWindow(context);
					popwin.setOutsideTouchable(true);
					popwin.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rule_background));
					popwin.setWindowLayoutMode(0, 0);
					// The popup is as wide as the panel and 400/480 of the screen width tall, e.g.
					// 999 by 900 on a screen 1080 pixels wide.
					popwin.setWidth(dm.widthPixels * 444 / 480);
					popwin.setHeight(dm.widthPixels * 400 / 480);
					popwin.setContentView(contentView);
					// Clears the open flag whenever the popup closes, including through an outside
					// touch, so the button works again.
					popwin.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							rule_pop_isShow = false;
						}
					});
					popwin.setFocusable(true);
					
					DisplayMetrics dm1 = dialog.getContext().getResources().getDisplayMetrics();
					// Anchors the popup under the button, shifted 6dp left and 5dp down, with dp
					// converted to pixels by the screen density.
					popwin.showAsDropDown(v, (int) (-6 * dm1.density), (int)(5 * dm1.density));
					rule_pop_isShow = true;
				}
			}
	    });
	    // Close button
	    dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsageLog.instance().sendMessage("RANK_close");
				// Nulling the static after dismissal lets the next showLeaderBoard build a fresh
				// dialog and stops updateRankTimer and changeToType from touching the closed one.
				if(dialog!=null)
				{
					if(dialog.isShowing())
						dialog.dismiss();
					dialog = null;	
				}	
			}
	    });
	    dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event)
			{
				// Back on key-down closes the dialog the same way as the close button; returning
				// true consumes it, while every other key or action returns false and gets default
				// handling.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if(dialog!=null)
					{
						if(dialog.isShowing())
							dialog.dismiss();
						dialog = null;	
					}
					
					return true;
				}
				return false;
			}
	    });
	    // Asks for the remaining time asynchronously. On success the "wrt" value becomes the
	    // countdown, and updateRankTimer(0) draws it without changing it; a failure or exception
	    // leaves the previous value.
	    GameManager.instance().GetRemainTime(true,new DTWData.IDTWDataListener() {@Override
	    public void docomplete(int result, DTWData.DTWObject data) {
	    	try{
	    		 if(result == DTWData.SUCCESS )
	    		 {
	    			 mRankTimerSeconds =	data.getIntValue("wrt");
	    			 updateRankTimer(0);
	    		 }
	    	 }catch(Exception ex){}
	     }});
	    
	    // Runs last, after the rule button's listener exists, to set the title and the button tag
	    // that listener reads.
	    changeToType(islastWeek,newtype);
	}
	
	/**
	 * Callback object handed to each new adapter. Close dismisses with the push-out animation and
	 * clears the static; RefreshComplete hides the waiting progress bar; Wait and onItemSelected
	 * do nothing.
	 */
	static public IDialogServer DialogServer = new IDialogServer(){	
		@Override public void Close(Bundle param)
		{
			if(dialog!=null&&dialog.isShowing())
			{
				if(dialog.isShowing())
				{
					dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
					dialog.dismiss();
				}
				dialog = null;	
			}
		}
		
		@Override public void Wait(){}
		@Override public void RefreshComplete()
		{
			if(dialog!=null)
			{
				dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);
			}
		}
		
		@Override public void onItemSelected(int pos){}
	};	 
}
