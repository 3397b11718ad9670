/*
 * Shows up to the ten newest finished matches as list rows, with a chat or profile opener, a
 * win/lose/tie line and buttons to delete the result or review it. updateData copies the history
 * from HistoryPKDataManager, runs Challenger.UpdateLocal on each entry's info, then notifies the
 * list and, if set, the dialog server. getView binds each row, and its click handlers do nothing
 * while GuideManager reports that the guide is needed. The constructor calls updateData before
 * setDialogServer can run, so the first load notifies no server.
 */
package com.ixronia.Challenger.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.data.HistoryPKDataManager;
import com.ixronia.Challenger.dialogs.DlgChat2;
import com.ixronia.Challenger.dialogs.DlgOtherInfo;
import com.ixronia.Challenger.game.GuideManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.HistoryPKData;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class PKFinishedListAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<HistoryPKData> mFinishedlist = null;
	/**
	 * Optional receiver of close and refresh-complete calls; while null, _CloseDialog and the
	 * refresh notice in updateData are skipped.
	 */
	private IDialogServer mServer = null;
	
	public void setDialogServer(IDialogServer serv)
	{
		mServer = serv;
	}
	
	public PKinfo GetSelItemInfo()
	{
		// Always returns null; rows do not track a selection.
		return null;
	}
	public PKFinishedListAdapter(Context context) {
		super();
		this.context = context;
		updateData();
	}

	// At most the ten newest results are shown
	@Override
	public int getCount() {
		return mFinishedlist == null ? 0 : Math.min(10,mFinishedlist.size());
	}

	@Override
	public Object getItem(int position) {
		// Bounded by the capped count, so with 15 stored results position 12 returns null even
		// though the list holds it.
		return position < getCount() ? mFinishedlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public void _CloseDialog()
	{	
		if(mServer != null)
		{
			mServer.Close(null);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		try
		{
			// Views are recycled, so every visibility, enabled state and background below is set
			// on each bind and not only at inflation; otherwise a reused row could keep another
			// row's state.
			if (convertView == null) {
				rowView = LayoutInflater.from(context).inflate(R.layout.pk_list_item, null);	
			}
			
	
			// Indexes the full list directly; getCount's cap keeps position below 10.
			final HistoryPKData data = mFinishedlist.get(position);
			
					
			ImageView ivHead = (ImageView)rowView.findViewById(R.id.pk_player_head);
			BitmapManager.INSTANCE.setImageAndRequestInAdapterNormalSize(this, ivHead, data.info.facename);
			ivHead.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(!GuideManager.instance().needGuide()){
						Challenger.UpdateLocal(data.info);
						// Entries with unread messages open the chat dialog; with messagecount 0
						// the profile dialog opens instead.
						if(data.info.messagecount > 0){
							DlgChat2.start(context, data.info,true);
						}
						else{
							DlgOtherInfo.show(context, data.info.openid,data.info.facename, data.info.name, false,false,null);
						}
						UsageLog.instance().sendMessage("HP_head", "result",null, data.info.openid);
					}
				}
			});
			
			TextView tvName = (TextView) rowView.findViewById(R.id.pk_player_name);
			if(tvName !=null){
				tvName.setText(data.info.name);
			}
			
			TextView tvLevel = (TextView) rowView.findViewById(R.id.pk_player_level);
			tvLevel.setVisibility(View.GONE);
			
			TextView tvQuestionName = (TextView) rowView.findViewById(R.id.pk_player_packagename);
			if(tvQuestionName !=null){
				tvQuestionName.setVisibility(View.INVISIBLE);
			}
			
			rowView.findViewById(R.id.iv_has_msg).setVisibility(View.INVISIBLE);
			
			
			TextView tvFlowernum = (TextView) rowView.findViewById(R.id.btn_pk_flower);
			tvFlowernum.setVisibility(View.GONE);
			
			TextView tvStatus = (TextView) rowView.findViewById(R.id.pk_player_status);
			// Starts from the opponent-wins text and replaces it only on a higher or equal user
			// score, for example 3 vs 5 keeps op_win, 5 vs 3 gives self_win and 4 vs 4 gives
			// pk_tied.
			String win_status = context.getString(R.string.op_win);
			if(data.detail.mUserScore > data.detail.mOpponentScore){
				win_status = context.getString(R.string.self_win);
			}
			else if(data.detail.mUserScore == data.detail.mOpponentScore){
				win_status = context.getString(R.string.pk_tied);
			}
			// The parenthesised pair is built from info.loseme then info.winme, not from the match
			// scores compared above.
			tvStatus.setText(win_status+" ("+AppUtils.formatNumber(",####", data.info.loseme)+" vs "+AppUtils.formatNumber(",####", data.info.winme)+")");
			
			View btnDelete = rowView.findViewById(R.id.btn_delete);
			
			btnDelete.setVisibility(View.VISIBLE);
			btnDelete.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if(GuideManager.instance().needGuide()){
						return;
					}
					UsageLog.instance().sendMessage("HP_list", "delete");
					
					AlertDialog.Builder b = new AlertDialog.Builder(context);  
					
					b.setTitle(R.string.sure_delete_the_result);
					b.setIcon(android.R.drawable.ic_dialog_alert);
					
					b.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Removes the entry by id from the stored history; this adapter's own
							// copy is unchanged until updateData runs again.
							HistoryPKDataManager.instance().RemoveHistroyPkData(data.id);
							Challenger.RefreshFinishedRecords();
							Challenger.RefreshComplete();
							dialog.dismiss();
							UsageLog.instance().sendMessage("Close_Result_Yes");
						}  
					});
					
					b.setNeutralButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
							UsageLog.instance().sendMessage("Close_Result_No");
						}  
					});

					b.show();
				}
			});  
		
			Button btnDo  = (Button) rowView.findViewById(R.id.btn_do_something);
			btnDo.setEnabled(true);
			btnDo.setBackgroundResource(R.drawable.pk_review_result_btn);
			View process = rowView.findViewById(R.id.progressbar);
			process.setVisibility(View.INVISIBLE);
			
			if(btnDo != null){
				btnDo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(GuideManager.instance().needGuide()){
							return;
						}
						DlgOtherInfo.show(context, data.info.openid,data.info.facename, data.info.name, false,false,null);
						UsageLog.instance().sendMessage("HP_list", "check");
					}
				});
			}
		}catch(Exception e){
			
		}
		
		return rowView;
	}
	
	public void updateData()
	{
		// A fresh list is made on each call, so a list returned earlier by getChallengers keeps
		// the old snapshot.
		mFinishedlist = new ArrayList<HistoryPKData>();
		mFinishedlist.addAll(HistoryPKDataManager.instance().GetHistroyPKData());
		for(int i = 0;i<mFinishedlist.size();i++){
			Challenger.UpdateLocal(mFinishedlist.get(i).info);
		}
		
		notifyDataSetChanged();
		if(mServer != null)
		{
			mServer.RefreshComplete();
		}
		
	}

	public ArrayList<HistoryPKData> getChallengers() {
		// Returns the internal list itself, uncapped, so it can hold more entries than getCount
		// shows.
		return mFinishedlist;
	}
}
