/*
 * Shows a full-screen, dimmed dialog that lists PK activities from the update config and lets the
 * user open each one. One static dialog is shared by show(), the close and back-key handlers, and
 * every adapter row, which get their context from it. show() builds a dialog only when none is
 * showing. ActivityAdapter keeps only daily, talent and exams entries, puts those open now ahead
 * of the rest, and getView styles each row as open or closed. For open rows, getView also wires a
 * type-specific go action plus result and leaderboard buttons.
 */
package com.ixronia.Challenger;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.Challenger.dialogs.DlgActivityDetail;
import com.ixronia.Challenger.dialogs.DlgActivityRank;
import com.ixronia.Challenger.dialogs.DlgAnimation;
import com.ixronia.Challenger.dialogs.DlgShop;
import com.ixronia.Challenger.dialogs.DlgSpecialShow;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.PKActivityConfig;
import com.ixronia.Challenger.type.PKActivityConfig.PKActivityInfo;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityCentre {
	/**
	 * The single live dialog; getView and every row listener call dialog.getContext(), so they
	 * rely on this being set while the list is on screen, and closing resets it to null so the
	 * next show() builds a fresh one.
	 */
	static Dialog dialog = null;
	public static void show(final Context context,boolean changeOritation) {
		// Calling show() again while the dialog is visible does nothing, so taps never stack
		// duplicate dialogs.
		if(dialog==null||!dialog.isShowing())
		{
			dialog = new Dialog(context,R.style.NobackDialog);
			Window window = dialog.getWindow();
	        WindowManager.LayoutParams lp= window.getAttributes();
	        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
	        lp.dimAmount = 0.5f;  
	        window.setAttributes(lp);
	        
	        LayoutInflater inflater = LayoutInflater.from(context);
	        View v = inflater.inflate(R.layout.activity_centre, null);
	        
	        DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        // Sizing the content to the display's pixel width and height makes the dialog fill the
	        // screen.
	        ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels); 
	        dialog.setContentView(v,lay);
	        // changeOritation only chooses which enter/exit animation pair the window uses.
	        dialog.getWindow().setWindowAnimations(changeOritation ? R.style.dlg_right_push_in_right_out : R.style.dlg_left_push_in_out);
			dialog.show();
			// The list and buttons are looked up after setContentView, because findViewById on the
			// dialog finds nothing before that.
			ListView lv = (ListView)dialog.findViewById(R.id.lv_activities);
			lv.setAdapter(new ActivityAdapter());
			dialog.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(dialog!=null)
					{	
						if(dialog.isShowing())
						{
							UsageLog.instance().sendMessage("Activities_Return");
							dialog.dismiss();
						}
						// Cleared even when the dialog was already hidden, so a stale reference
						// never blocks the next show().
						dialog = null;
					}
				}
			});
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
					boolean rc = false;
					// Only the ACTION_DOWN of Back closes the dialog, so one press is handled
					// once; returning true consumes it, and other keys return false for default
					// handling.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						if(dialog!=null)
						{
							if(dialog.isShowing())
							{
								UsageLog.instance().sendMessage("Activities_Return");
								dialog.dismiss();
							}
							dialog = null;
						}
						rc = true;
					}
					return rc;
				}
			});
		}
		
	}

	static class ActivityAdapter extends BaseAdapter
	{
		/**
		 * Rows in display order: activities open now first, then the others, each group in config
		 * order.
		 */
		private ArrayList<PKActivityInfo>  mActivities = new ArrayList<PKActivityInfo>();
		public ActivityAdapter()
		{
			// Remote time is in epoch seconds, and subtracting the elapsed part of the GMT+8 day
			// gives that day's midnight; e.g. at 14:30:15 it removes 14*3600+30*60+15 = 52215
			// seconds.
			GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
			int timeNow = Challenger.getRemoteDateTime();
			c.setTimeInMillis(timeNow * 1000L);
			int timeBeginOfToday = timeNow - (c.get(Calendar.HOUR_OF_DAY)*3600 + c.get(Calendar.MINUTE)*60 + c.get(Calendar.SECOND));
			mActivities.clear();
			ArrayList<PKActivityInfo> origin_activities = GameManager.instance().GetUpdateConfig().mPKActivityConfig.pkActivityList;
			ArrayList<PKActivityInfo> activities = new ArrayList<PKActivityInfo>();
			// Each kept entry is rebuilt with today's midnight passed to its constructor, and
			// entries of any other type are dropped.
			for(PKActivityInfo i : origin_activities)
			{
				if(i.type.equalsIgnoreCase("daily"))
					activities.add(new PKActivityInfo(i,timeBeginOfToday));
				if(i.type.equalsIgnoreCase("talent"))
					activities.add(new PKActivityInfo(i,timeBeginOfToday));
				if(i.type.equalsIgnoreCase("exams"))
					activities.add(new PKActivityInfo(i,timeBeginOfToday));
			}
			// Two passes make a stable partition: first the entries whose inclusive start..end
			// range holds timeNow, then all the rest.
			for(PKActivityInfo i : activities)
				if(timeNow >= i.startTime && timeNow <= i.endTime)
					mActivities.add(i);
			for(PKActivityInfo i : activities)
				if(!(timeNow >= i.startTime && timeNow <= i.endTime))
					mActivities.add(i);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mActivities.size();
		}

		@Override
		public PKActivityInfo getItem(int position) {
			// Positions past the end give null instead of throwing.
			return position < mActivities.size() ? mActivities.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Turns seconds since midnight into zero-padded "HH:mm" and drops leftover seconds; e.g.
		 * 34200 gives 9 → "09:", then 1800 → 30 → "09:30". Hours do not wrap, so 90000 gives
		 * "25:00".
		 */
		private String intTimeToString(int time)
		{
			String reString = "";
			if(time/3600<10)
				reString+="0"+time/3600+":";
			else
				reString+=time/3600+":";
			time %= 3600;
			if(time/60<10)
				reString+="0"+time/60;
			else
				reString+=time/60;
			return reString;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// Recycled rows keep their old state, so both the open and the closed branch below
			// reset backgrounds, visibility, colours and listeners.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
				rowView = inflater.inflate(R.layout.activity_item, null);
			}
			TextView tvTitle = (TextView)rowView.findViewById(R.id.tv_title);
			TextView tvTime = (TextView)rowView.findViewById(R.id.tv_time);
			TextView tvDetail = (TextView)rowView.findViewById(R.id.tv_detail);
			TextView tvDetailInfo = (TextView)rowView.findViewById(R.id.tv_detail_info);
			View detailBtn = rowView.findViewById(R.id.detail_btn);
			View goBtn = rowView.findViewById(R.id.btn_go);
			final View detailArea = rowView.findViewById(R.id.detail_area);
			final PKActivityConfig.PKActivityInfo item = getItem(position);
			tvTitle.setText(item.name);
			tvDetailInfo.setText(item.rule);
			// This re-reads the remote time on every bind, so a row's open/closed look can differ
			// from the order fixed when the adapter was built.
			if(Challenger.getRemoteDateTime()>=item.startTime && Challenger.getRemoteDateTime()<=item.endTime)
			{
				rowView.findViewById(R.id.main_bg).setBackgroundResource(R.drawable.activity_detail_open_bg);
				detailBtn.setBackgroundResource(R.drawable.activity_item_open_hi);
				// The tag records the row state, so the detail toggle below can pick the matching
				// drawable.
				detailBtn.setTag("open");
				goBtn.setEnabled(true);
				detailArea.setVisibility(View.VISIBLE);
				if(item.type.equalsIgnoreCase("exams"))
				{
					rowView.findViewById(R.id.buttons_area).setVisibility(View.GONE);
					// Logged each time the row is bound, not when the go button is tapped.
					UsageLog.instance().sendMessage("Activities_Start", item.type);
					goBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Exams open the single-stage screen and dismiss the centre with a
							// different exit animation.
							SingleStages.show(dialog.getContext());
							UsageLog.instance().sendMessage("HP_Diploma");
							dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
							dialog.dismiss();
						}
					});
				}
				else if(item.type.equalsIgnoreCase("talent"))
				{
					rowView.findViewById(R.id.buttons_area).setVisibility(View.GONE);
					UsageLog.instance().sendMessage("Activities_Start", item.type);
					goBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							DlgSpecialShow.show(dialog.getContext(),item);
							UsageLog.instance().sendMessage("activity_talent_start");
						}
					});
				}
				else
				{
					rowView.findViewById(R.id.buttons_area).setVisibility(View.VISIBLE);
					goBtn.setOnClickListener(new OnClickListener() {
						// Holds this listener itself, so it can be restored after the animation.
						OnClickListener mMe = this;
						@Override
						public void onClick(final View v) {
							if(Challenger.HasHp(6))
							{
								// The listener is removed until the animation dialog is dismissed,
								// so repeat taps cannot start the game twice.
								v.setOnClickListener(null);
								DlgAnimation.show(dialog.getContext(), 4, 6,new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dlg) {
										UsageLog.instance().sendMessage("Activities_Start", item.type);
										PKGameMain.startActivity(dialog.getContext(),6, item);
										v.setOnClickListener(mMe);
									}
								});
							}
							else
							{
								// Without the required HP, the shop's empty-HP dialog opens
								// instead.
								DlgShop.hpEmpty(dialog.getContext(), 6);
							}
						}
					});
				}
				tvDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.activity_detail_arrow_open, 0);
				tvDetail.setTextColor(0xFF011A38);
				tvTitle.setTextColor(0xFF011A38);
				tvTime.setTextColor(0xFF285C11);
				// The daily window is shown only when at least one bound is nonzero; otherwise an
				// open row keeps its existing time text.
				if(item.dailyStartTime!=0||item.dailyEndTime!=0)
				{
					tvTime.setText("开放时间："+intTimeToString(item.dailyStartTime)+" ~ "+intTimeToString(item.dailyEndTime));
				}
				rowView.findViewById(R.id.btn_check_result).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UsageLog.instance().sendMessage("Activities_Result");
						DlgActivityDetail.show(dialog.getContext(), item);
					}
				});
				rowView.findViewById(R.id.btn_leaderboard).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UsageLog.instance().sendMessage("Activities_Rank");
						DlgActivityRank.show(dialog.getContext(), item,null);
					}
				});
			}
			else
			{
				rowView.findViewById(R.id.main_bg).setBackgroundResource(R.drawable.activity_detail_closed_bg);
				detailBtn.setBackgroundResource(R.drawable.activity_item_closed_btn);
				detailBtn.setTag("closed");
				goBtn.setEnabled(false);
				detailArea.setVisibility(View.GONE); 
				rowView.findViewById(R.id.buttons_area).setVisibility(View.GONE);
				tvDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.activity_detail_arrow_closed, 0);
				tvDetail.setTextColor(0xFF401800);
				tvTitle.setTextColor(0xFF401800);
				tvTime.setTextColor(0xFF772200);
				if(item.dailyStartTime!=0||item.dailyEndTime!=0)
				{
					tvTime.setText("开放时间："+intTimeToString(item.dailyStartTime)+" ~ "+intTimeToString(item.dailyEndTime));
				}
				else
				{
					// With no daily window, the full start and end dates are shown, converted from
					// epoch seconds to milliseconds.
					tvTime.setText("开放时间："+DateFormat.format("MM月dd kk:mm", item.startTime * 1000L)+"~"+DateFormat.format("MM月dd kk:mm", item.endTime * 1000L));
				}
			}
			detailBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping toggles the detail area, and the open/closed tag selects the
					// highlighted drawable when expanding and the plain one when collapsing.
					if(detailArea.getVisibility() == View.VISIBLE)
					{
						UsageLog.instance().sendMessage("Activities_Details", "close");
						detailArea.setVisibility(View.GONE);
						if(v.getTag().toString().equalsIgnoreCase("closed"))
							v.setBackgroundResource(R.drawable.activity_item_closed_btn);
						else
							v.setBackgroundResource(R.drawable.activity_item_open_btn);
					}
					else
					{
						UsageLog.instance().sendMessage("Activities_Details", "open");
						detailArea.setVisibility(View.VISIBLE); 
						if(v.getTag().toString().equalsIgnoreCase("closed"))
							v.setBackgroundResource(R.drawable.activity_item_closed_hi);
						else
							v.setBackgroundResource(R.drawable.activity_item_open_hi);
					}
				}
			});
			return rowView;
		}
	}
}
