/*
 * Shows a single modal leaderboard dialog for a PK activity and fills its list either from ranking
 * data passed in or from a get_top_list remote request. show() builds and sizes the dialog and
 * stores it in the static dialog field. Only then does it create ActivityRankAdapter, because the
 * adapter reaches back through that field to hide the waiting spinner and to inflate rows. The
 * adapter keeps the parsed ranking plus the current user's position, score and gap to the board,
 * and adds one trailing row for the user when their rank lies below the returned list. Closing by
 * button or Back dismisses the dialog and clears the static field, so a later show() can build a
 * new one.
 */
package com.ixronia.Challenger.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTWData_ApiDataHlp;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.type.PKActivityConfig;
import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class DlgActivityRank {
	/**
	 * Holds the one dialog this class shows; show() does nothing while it is showing, and both
	 * close paths set it back to null.
	 */
	static Dialog dialog = null;

	public static void show(Context context,PKActivityConfig.PKActivityInfo info, DTWData.DTWObject data){
		if(dialog == null || dialog.isShowing() == false){


			dialog = new Dialog(context,R.style.NobackDialog);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			lp.dimAmount=0.5f; 
			window.setAttributes(lp);
			View view = LayoutInflater.from(context).inflate(R.layout.dlg_activity_rank, null);


			DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();

			// Scales a 480x675 design to the screen: the width is 444/480 of the screen and the
			// height is 675/480 of the width, capped at the screen height. On a 1080x1920 screen
			// that gives 999 by min(1920, 1518) = 1518 pixels.
			ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels * 444/480,Math.min(dm.heightPixels, dm.widthPixels * 675/480));
			View bg = view.findViewById(R.id.main_list);
			ViewGroup.LayoutParams layoutParam = bg.getLayoutParams()  ;
			layoutParam.width = dm.widthPixels * 444/480;
			layoutParam.height = Math.min(dm.heightPixels, dm.widthPixels * 675/480);
			// Vertical scale from the 675-unit design height, used for child heights; at 1518
			// pixels it is about 2.249, so the title below gets 54 * 2.249 = 121 pixels.
			float hScale = layoutParam.height/ (float)675;
			bg.setLayoutParams(layoutParam); 


			View title = view.findViewById(R.id.title_area);
			layoutParam = title.getLayoutParams()  ;
			layoutParam.height = (int) (54 * hScale);
			title.setLayoutParams(layoutParam); 

			dialog.setContentView(view, lay);
			dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
			// The dialog is shown before its views are looked up and before the adapter is built,
			// since the adapter constructors call findViewById on the static dialog to hide the
			// spinner.
			dialog.show();

			((TextView)dialog.findViewById(R.id.tv_title)).setText(info.name + " 排行榜");
			
			ListView lv = (ListView)dialog.findViewById(R.id.activity_rank_list);
			// Passed-in data is used directly; without it the adapter fetches the board itself,
			// choosing the list by the activity type.
			if(data!=null){
				lv.setAdapter(new ActivityRankAdapter(data)); 			
			}else{
				lv.setAdapter(new ActivityRankAdapter(info.type)); 	
			}
			dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(dialog!=null){
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						dialog = null;
					}

				}
			});
			// Back on press-down closes the dialog the same way as the close button and consumes
			// the event; other keys are not handled here. The parameter shadows the static field,
			// hence the class-qualified name below.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean ret = false;
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) 
					{
						if(DlgActivityRank.dialog!=null){
							if(DlgActivityRank.dialog.isShowing()){
								DlgActivityRank.dialog.dismiss();
							}
							DlgActivityRank.dialog=null;
						}
						ret =  true;
					}
					return ret;
				}});
		}

	}
	static class ActivityRankAdapter extends BaseAdapter {
		ArrayList<Playerinfo> mList = null;
		/**
		 * mMyPosition is the user's 1-based rank and mMyScore their score; mNeedScore is the
		 * points they lack to enter the board and stays -1 unless the server rank exceeds 1000.
		 */
		int mMyPosition;
		int mMyScore;
		int mNeedScore = -1;
		public ActivityRankAdapter(DTWData.DTWObject data){
			// Without a "my" entry the position stays 0, so getCount adds no extra row and no row
			// is highlighted.
			if(data.hasKey("my")){
				mMyPosition=data.get("my").getIntValue("o",-1);
				mMyScore=data.get("my").getIntValue("s",-1);
				if(mMyPosition>1000){
					mNeedScore = data.getIntValue("gap", -1);
				}	
			}
			
			mList =DTWData_ApiDataHlp.parseRankInfo_getArrayList(data.getArrayListValue("l")); 
			String myOpenId = UserData.instance().GetUserInfo().getStrValue("openid");
			// If the user's openid appears in the list (compared ignoring case), their list index
			// replaces the server rank, so that row is highlighted and no extra row is appended; a
			// match at index 4 makes the position 5.
			for(int i=0;i<mList.size();i++){
				if(mList.get(i).openid.equalsIgnoreCase(myOpenId)){
					mMyPosition = i+1;
				}
			}
					
			notifyDataSetChanged();
			dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);
		}
		/**
		 * In this variant the list stays null until the reply arrives, so getCount returns 0
		 * meanwhile. A "daily" type reads the board under the "s_d" key; other types, or null,
		 * select the non-daily key.
		 */
		public ActivityRankAdapter(String type){
			final String key;
			if(type!=null&&type.equalsIgnoreCase("daily")){
				key = "s_d";
			}else{
				key = "";
			}
			
			Bundle params = new Bundle();
			params.putString("name", key);
			// The reply may come after this dialog is closed, so it keeps its own dialog.
			final Dialog owner = dialog;
			
			DTWData.instance().RemoteGet("get_top_list",params,
					new DTWData.IDTWDataListener() {

						@Override
						public void docomplete(int result, DTWData.DTWObject data) {
							// A failed request, or a reply lacking the chosen key, leaves the list
							// null and the spinner untouched.
							if(result == DTWData.SUCCESS){
								if(data.hasKey(key)){
									DTWData.DTWObject _d = data.get(key);
									if(_d.hasKey("my")){
										mMyPosition=_d.get("my").getIntValue("o",-1);
										mMyScore=_d.get("my").getIntValue("s",-1);
										if(mMyPosition>1000){
											mNeedScore = _d.getIntValue("gap", -1);
										}	
									}
									
									mList =DTWData_ApiDataHlp.parseRankInfo_getArrayList(_d.getArrayListValue("l")); 
									String myOpenId = UserData.instance().GetUserInfo().getStrValue("openid");
									for(int i=0;i<mList.size();i++){
										if(mList.get(i).openid.equalsIgnoreCase(myOpenId)){
											mMyPosition = i+1;
										}
									}
											
									// Position rules match the other constructor;
									// notifyDataSetChanged makes the ListView query getCount again
									// now that mList is set.
									notifyDataSetChanged();
									owner.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);
									
								}
								
							}

						}

					});
		}

		/**
		 * Adds one row for the user when their rank lies past the end of the list: 50 entries with
		 * rank 1200 give 51 rows.
		 */
		public int getCount() {
			if(mList!=null){
				if(mMyPosition>mList.size()){
					return mList.size() + 1;
				}else{
					return mList.size();
				}
			}else{
				return 0;
			}

		}

		@Override
		public Playerinfo getItem(int position) {
			// Positions past the list return null, which getView treats as the user's own extra
			// row.
			if(position < mList.size()){
				return mList.get(position);
			}else{
				return null;
			}


		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			// Rows are recycled, so the steps below set the background, position text, size and
			// colour again on each call.
			if(convertView == null){

				v = LayoutInflater.from(dialog.getContext()).inflate(R.layout.activity_rank_item, null);

			}
			Playerinfo item = getItem(position);

			if(item!=null){
				((TextView)v.findViewById(R.id.tv_player_name)).setText(item.username);
				((TextView)v.findViewById(R.id.tv_player_score)).setText(AppUtils.formatNumber(",####", item.score));
				BitmapManager.INSTANCE.setImageAndRequestInAdapterNormalSize(this,((ImageView)v.findViewById(R.id.iv_player_head)), item.facename);
			}else{
				((TextView)v.findViewById(R.id.tv_player_name)).setText(UserData.instance().GetUserInfo().getStrValue("n"));
				((TextView)v.findViewById(R.id.tv_player_score)).setText(AppUtils.formatNumber(",####", mMyScore));
				BitmapManager.INSTANCE.setImageAndRequestInAdapterNormalSize(this,((ImageView)v.findViewById(R.id.iv_player_head)), UserData.instance().GetUserInfo().getStrValue("f"));
				// The extra row is treated as sitting at the user's rank, so it is highlighted and
				// labelled from that rank; rank 1200 gives position 1199.
				position = mMyPosition - 1;
			}

			if(position == mMyPosition-1){
				v.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.shop_goods_item_bg_hi);
			}else{
				v.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.shop_goods_item_bg);
			}
			
			// In debug builds, tapping a player's head frame shows their name and openid.
			if(AppUtils.instance().isDebug()){
				final Playerinfo _item = item;
				v.findViewById(R.id.iv_player_head_frame).setOnClickListener(
						new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								new AlertDialog.Builder(dialog.getContext())
								.setTitle(_item.username)
								.setMessage(_item.openid)
								.setNeutralButton( R.string.btn_ok, null)
								.show();


							}
						});
			}

			
			TextView tvPosition = ((TextView)v.findViewById(R.id.tv_position));
			if(tvPosition!=null){
				// From index 999 up (rank 1000 and beyond), the row shows "差N分上榜" (N points short
				// of the board) when a positive gap is known, otherwise a fixed "1000".
				if(position>=1000){
					if(mNeedScore>0){
						tvPosition.setText("");
						v.findViewById(R.id.tv_player_need_score).setVisibility(View.VISIBLE);
						((TextView)v.findViewById(R.id.tv_player_need_score)).setText("差" + mNeedScore +"分上榜");
					}else{
						tvPosition.setText("1000");
					}

				}else{
					v.findViewById(R.id.tv_player_need_score).setVisibility(View.INVISIBLE);
					tvPosition.setText(String.valueOf(position+1));
				}

				// Text size shrinks with the number of digits: ranks 1-9 use 30dip, 10-99 use 20,
				// 100-999 use 14 and higher ranks use 12.
				if(position<9){
					tvPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
				}else if(position<99){
					tvPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				}else if(position<999){
					tvPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				}else{
					tvPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				}

				// The top three ranks each get their own colour; all others share one.
				switch(position){
				case 0:
					tvPosition.setTextColor(Color.parseColor("#d10a76"));
					break;
				case 1:
					tvPosition.setTextColor(Color.parseColor("#e97106"));
					break;
				case 2:
					tvPosition.setTextColor(Color.parseColor("#24acc9"));
					break;
				default:
					tvPosition.setTextColor(Color.parseColor("#5aab03"));
					break;
				}
				tvPosition.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			return v;
		}
	}
}
