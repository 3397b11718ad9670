/*
 * Shows one shared modal dialog that lists the user's results for an activity and their rank in
 * it. show() builds the dialog only when none is showing and sizes it from the screen width. It
 * gives the list an adapter that fetches the result rows remotely, and sends a second request for
 * the top list to fill the score, rank and best-rank fields. The static dialog field is shared by
 * the adapter, the click handlers and both remote callbacks, and each closing path sets it to
 * null. Tapping a finished row's button fetches that challenge's detail, opens the coin dialog and
 * removes the row.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.PKGameMain;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTWData.DTWObject;
import com.ixronia.Challenger.data.DTWData.IDTWDataListener;
import com.ixronia.Challenger.data.DTWData_ApiDataHlp;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.IGetPKDetailListener;
import com.ixronia.Challenger.type.PKActivityConfig.PKActivityInfo;
import com.ixronia.Challenger.type.PKDetail;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class DlgActivityDetail {
	/**
	 * The one dialog instance, read by the adapter and every callback; set to null when the dialog
	 * is closed by the close button, the back key or starting the game.
	 */
	static Dialog dialog = null;
	
	/**
	 * Backs the result list with the array inside a remote DTWObject, loaded once when the adapter
	 * is constructed.
	 */
	static class ActivityDetailAdapter extends BaseAdapter
	{
		DTWObject mData=null;
		PKActivityInfo mActivityInfo = null;
		public ActivityDetailAdapter(final PKActivityInfo info) {
			super();
			
			mActivityInfo = info;
			
			Bundle params = new Bundle();
			params.putString("play_type", info.type);
			// On success the reply replaces mData and the list refreshes; on any result the
			// dialog's progress bar is hidden, provided the dialog still exists.
			DTWData.instance().RemoteGet("check_activity_list",  params, new IDTWDataListener() {
				@Override
				public void docomplete(int resultCode, DTWObject Data) {
					if ( resultCode == DTWData.SUCCESS ) {
						mData = Data;
						notifyDataSetChanged();
					}
					
					if ( dialog != null ) {
						dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);
					}
				}} 
			 );
		}
		
		@Override
		public int getCount() {
			// The list stays empty until the remote reply arrives.
			return mData==null?0:mData.toArray().size();
		}

		@Override
		public DTWObject getItem(int position) {
			// Returns null when the position is past the end of the array.
			return mData.toArray().size()>position? (DTWObject)mData.toArray().get(position): null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if ( rowView == null){
				 rowView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.activity_detail_item, null);
			 }

			final DTWObject item =getItem(position);
			final View waiting = rowView.findViewById(R.id.progressbar);
			// Rows are recycled, so the per-row spinner is reset on every bind.
			waiting.setVisibility(View.INVISIBLE);
			final Button btnDo = (Button)rowView.findViewById(R.id.btn_get_reward);
			btnDo.setOnClickListener( new OnClickListener(){

				@Override
				public void onClick(View v) {
					waiting.setVisibility(View.VISIBLE);
					// Asks for the challenge detail by the row's "id" and the activity type; the
					// listener unregisters itself first in its callback.
					GameManager.instance().RequestActivityPKDetail(item.getStrValue("id", ""), mActivityInfo.type, new IGetPKDetailListener() {
						
						@Override
						public void Docomplete(PKDetail pkinfo) {
							GameManager.instance().UnRequestPKDetail(this);
							if ( pkinfo != null ) {
								// Outcome for the usage log is derived from the scores, e.g. 3 vs
								// 5 gives "lose", 5 vs 5 gives "draw", 6 vs 5 keeps "win".
								String win = "win";
								if ( pkinfo.mUserScore < pkinfo.mOpponentScore ) {
									win = "lose";
								}
								else if (pkinfo.mUserScore == pkinfo.mOpponentScore) {
									win = "draw";
								}
								UsageLog.instance().sendMessage("Activities_Result_Gift", win);
								PKinfo newinfo = new PKinfo();
								// Opponent name, face and id come from the row's nested "u"
								// object; gift is fixed at 0.
								newinfo.name = item.get("u").getStrValue("n", "");
								newinfo.facename = item.get("u").getStrValue("f", "");
								newinfo.openid = item.get("u").getStrValue("id", "");
								newinfo.gift = 0;
								newinfo.pkid = item.getStrValue("pkid", "");
								DlgAddCoin.show(btnDo.getContext(), 
										newinfo,
										pkinfo,
										mActivityInfo);
								
								waiting.setVisibility(View.INVISIBLE);
								// Removing the item from the shared array lowers getCount, so the
								// row disappears after the refresh; when the detail comes back
								// null, the spinner stays visible and the row stays.
								mData.toArray().remove(item);
								notifyDataSetChanged();
							}
						}
					});
				}});
			 
			// Status "c-d" shows both scores as "us VS us2" and enables the result button; the
			// opponent-win badge appears only when us is strictly lower, so a tie shows as a user
			// win.
			if ( item.getStrValue("s", "").equalsIgnoreCase("c-d") ) {
				 ((TextView)rowView.findViewById(R.id.tv_score)).setText(String.valueOf(item.getIntValue("us", 0)) + " VS " + String.valueOf(item.getIntValue("us2", 0)));
				 if ( item.getIntValue("us", 0) <  item.getIntValue("us2", 0)) {
					 rowView.findViewById(R.id.you_win).setVisibility(View.GONE);
					 rowView.findViewById(R.id.op_win).setVisibility(View.VISIBLE);
					 rowView.findViewById(R.id.you_waiting).setVisibility(View.GONE);
				 }
				 else  {
					 rowView.findViewById(R.id.you_win).setVisibility(View.VISIBLE);
					 rowView.findViewById(R.id.op_win).setVisibility(View.GONE);
					 rowView.findViewById(R.id.you_waiting).setVisibility(View.GONE);
				 }
				 
				 // Loads the opponent's face image from the "f" field through the bitmap manager,
				 // passing this adapter.
				 BitmapManager.INSTANCE.setImageAndRequestInAdapterNormalSize(this, (ImageView)rowView.findViewById(R.id.pk_player_head), item.get("u").getStrValue("f", ""));
				 btnDo.setBackgroundResource(R.drawable.pk_check_result_btn);
				 btnDo.setEnabled(true);
			}
			else {
				 ((TextView)rowView.findViewById(R.id.tv_score)).setText(String.valueOf("你的分数: " +item.getIntValue("us", 0)));
				 // Any other status shows only the user's score with the waiting badge, and the
				 // button is disabled.
				 rowView.findViewById(R.id.you_win).setVisibility(View.GONE);
				 rowView.findViewById(R.id.op_win).setVisibility(View.GONE);
				 rowView.findViewById(R.id.you_waiting).setVisibility(View.VISIBLE);
				 btnDo.setBackgroundResource(R.drawable.pk_wait_respond_static);
				 btnDo.setEnabled(false);
			}

			 return rowView;
		}
		
	}
	/**
	 * Cached rank object from the top-list reply; cleared whenever the dialog is rebuilt and null
	 * until that reply arrives.
	 */
	private static DTWObject mRankData = null;
	public static void show(Context context, final PKActivityInfo info )
	{
		 // When a dialog is already showing, the call does nothing.
		 if (  dialog == null || !dialog.isShowing()){
			 mRankData = null;
			 dialog = new Dialog(context,R.style.NobackDialog);
			 
			 Window dialogWindow = dialog.getWindow();
			 WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			 dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		     lp.dimAmount=0.5f;  //灰度大小	
			 dialogWindow.setAttributes(lp);
			 
			 View view = LayoutInflater.from(context).inflate(R.layout.dlg_activity_detail, null);
			
			 DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics(); 
			 // Width is 444/480 of the screen width and height is 675/480 of it, capped at the
			 // screen height; e.g. a 720x1280 screen gives 666 by min(1280, 1012) = 1012.
			 ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels*444/480, Math.min(dm.heightPixels,  dm.widthPixels*675/480));
		
			 View bg = view.findViewById(R.id.main_list);
			 ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();  
			 layoutParam.width = dm.widthPixels*444/480;  
			 layoutParam.height = Math.min(dm.heightPixels,  dm.widthPixels*675/480);  
			 // Height scale against a 675-unit design, e.g. 1012/675 ≈ 1.499, which makes the
			 // title area (int)(1.499*54) = 80 pixels tall.
			 final float hScale = layoutParam.height/675.0f;
			 bg.setLayoutParams(layoutParam);  
			 
			 View title = view.findViewById(R.id.title_area);
			 layoutParam = title.getLayoutParams();  
			 layoutParam.height = (int)(hScale*54);  
			 title.setLayoutParams(layoutParam);  
			 
		     dialog.setContentView(view,lay );  
		     
			 dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
			 dialog.show();
			 
			 ListView activity_list = (ListView)dialog.findViewById(R.id.activity_result_list);
			 // Creating the adapter here starts the result-list request, whose callback hides the
			 // dialog's waiting spinner.
			 activity_list.setAdapter(new ActivityDetailAdapter(info));
			 
			 ((TextView)dialog.findViewById(R.id.tv_title)).setText( info.name+" 结果");
			 
				dialog.findViewById(R.id.btn_rank).setOnClickListener( new OnClickListener(){

					@Override
					public void onClick(View v) {
						UsageLog.instance().sendMessage("Activities_Result_Rank");
						// Passes whatever rank data is cached, which is still null if the top-list
						// reply has not arrived.
						DlgActivityRank.show(dialog.getContext(), info, mRankData);
					}});
				
				dialog.findViewById(R.id.btn_go).setEnabled(true);
			 	dialog.findViewById(R.id.btn_go).setOnClickListener( new OnClickListener(){
	
					@Override
					public void onClick(final View v) {
						// Needs Challenger.HasHp(6); otherwise the shop's empty-HP prompt opens.
						// The button is disabled so repeat taps cannot start a second animation.
						if ( Challenger.HasHp(6) ) {
							v.setEnabled(false);
							DlgAnimation.show(dialog.getContext(), 4, 6, new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dlg) {
									UsageLog.instance().sendMessage("Activities_Result_Start");
									// After the animation the game starts with mode 6 for this
									// activity, and the dialog closes with a different exit
									// animation.
									PKGameMain.startActivity(DlgActivityDetail.dialog.getContext(), 6, info); 
									// The dialog may already have been closed while the animation
									// ran.
									if ( dialog != null )
									{
										if ( dialog.isShowing() )
										{
											DlgActivityDetail.dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
											DlgActivityDetail.dialog.dismiss();
										}
										dialog = null;
									}
								}});
						}else
						{
							DlgShop.hpEmpty(dialog.getContext(), 6);
						}
					}});	
			
				// The close button and the back key both dismiss the dialog and clear the static
				// field, so the next show() builds a fresh one.
				dialog.findViewById(R.id.btn_close).setOnClickListener( new OnClickListener(){

					@Override
					public void onClick(View v) {
						if ( dialog != null )
						{
							if ( dialog.isShowing() )
							{
								dialog.dismiss();
							}
							dialog = null;
						}
					}});
				
				dialog.setOnKeyListener(new OnKeyListener() {
		            @Override
		            public boolean onKey(DialogInterface dialogInterface, int keyCode,KeyEvent event) {
		                if (keyCode == KeyEvent.KEYCODE_BACK
		                        && event.getAction() == KeyEvent.ACTION_DOWN) {
		                	if ( dialog != null )
							{
								if ( dialog.isShowing() )
								{
									dialog.dismiss();
								}
								dialog = null;
							}
		                    // Consumes only back-key presses; every other key keeps default
		                    // handling.
		                    return true;
		                } else {
		                    return false;
		                }
		            }
		        });
				
		        // daily activities read the "s_d" rank list
		        String today="";
		        // Any other activity type sends an empty list name.
		        if(info !=null && info.type!=null && info.type.equalsIgnoreCase("daily")){
		        	today="s_d";
		        }
		        Bundle params = new Bundle();
		        final String listKey=today;
				params.putString("name", today);
				 DTWData.instance().RemoteGet("get_top_list", params, new IDTWDataListener() {
					 
					 @Override
					 public void docomplete(int resultCode, DTWObject Data) {
						 int myRank=0;
						 int myScore=0;
						 // Defaults when the reply lacks fields: rank 0, score 0, and a best rank
						 // of 10000, which later hides the best-rank row.
						 int myBestRank=10000;
						 if (resultCode == DTWData.SUCCESS) {
							 if (Data.hasKey(listKey)){
								 mRankData  = Data.get(listKey);
								
								 if(mRankData.hasKey("my")){
				        
									// "o" is read as the rank and "s" as the score of the user's
									// own entry, each falling back to -1.
									myRank = mRankData.get("my").getIntValue("o", -1); 
									myScore = mRankData.get("my").getIntValue("s", -1);
								}
								
								if(mRankData.hasKey("best")){
									
									myBestRank = mRankData.getIntValue("best", 10000); 
								}
							
									
								ArrayList<Playerinfo> mList= DTWData_ApiDataHlp.parseRankInfo_getArrayList(mRankData.getArrayListValue("l")); 
								
								String myOpenId=UserData.instance().GetUserInfo().getStrValue("openid");
								
									// Overrides the rank with the user's 1-based position in list
									// "l", matched by openid; e.g. a match at index 2 gives rank
									// 3. If several entries match, the last one wins.
									for( int i=0;i<mList.size();i++){
										if(mList.get(i).openid.equalsIgnoreCase(myOpenId)){
											myRank=i+1;
											
										}
									}
									
									// The reply may arrive after the dialog was closed, so the
									// views are touched only while it exists.
									if ( dialog != null )
									{
										((TextView)dialog.findViewById(R.id.tv_score)).setText(String.valueOf(myScore));
										// Ranks of 1000 or less are shown as the number; larger
										// ranks show the unranked label.
										if ( myRank<=1000){
											((TextView)dialog.findViewById(R.id.tv_rank)).setText(String.valueOf(myRank));
										}
										else {
											((TextView)dialog.findViewById(R.id.tv_rank)).setText("未上榜");
										}
									
										// The best-rank row shows only for values from 1 to 1000,
										// so the default of 10000 hides it.
										if ( myBestRank <=1000 && myBestRank>0 ) {
											dialog.findViewById(R.id.best_layout).setVisibility(View.VISIBLE);
											((TextView)dialog.findViewById(R.id.today_best_position)).setText(String.valueOf(myBestRank));
										}
										else {
											dialog.findViewById(R.id.best_layout).setVisibility(View.GONE);
										}
									}
								}
				        }
					 }
				} );
		 }
	}
}
