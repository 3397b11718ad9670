/*
 * Lists chat partners from PKinfo entries, each with an avatar, a name and an unread marker.
 * Tapping the avatar frame or the action button clears the entry's message count, invalidates the
 * list so the marker disappears, and opens the chat dialog for that entry. The list passed in is
 * stored directly, and getChallengers returns that same list.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.Challenger.dialogs.DlgChat2;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class TalkmsgListAdapter extends BaseAdapter {
	public static final int LIST_TYPE_MY_TURN = 1;
	public static final int LIST_TYPE_THEIR_TURN = 2;
	public static final int LIST_TYPE_ALL_IN_TURN_MYFIRST = 3;
	public static final int LIST_TYPE_ALL_IN_TURN_THEIRFIRST = 4;
	
	private Context context = null;
	private ArrayList<PKinfo> mChallengers = null;
	
	public TalkmsgListAdapter(Context theContext, ArrayList<PKinfo> chanllengers) {
		super();
		this.context = theContext;
		mChallengers = chanllengers;
	}
	
	public int getCount() {
		return (mChallengers != null) ? mChallengers.size() : 0;
	}
	
	public Object getItem(int position) {
		return (position < getCount()) ? mChallengers.get(position) : null;
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View row_View = convertView;
		// Any exception while binding is caught and ignored. The row is returned as far as binding
		// got, or as null if inflation itself failed.
		try {
			if (convertView == null) {
				row_View = LayoutInflater.from(context).inflate(R.layout.talkmsg_list_item, null);
			}

			final PKinfo info = mChallengers.get(position);

			ImageView ivHead = (ImageView) row_View.findViewById(R.id.pk_player_head);
			BitmapManager.INSTANCE.setImageAndRequestInAdapterNormalSize(
				    TalkmsgListAdapter.this, ivHead, info.facename);
			
			TextView tvName = ((TextView) row_View.findViewById(R.id.pk_player_name));
			if (tvName != null) {
				tvName.setText(info.name);
			}		
				
			// A positive messagecount shows the marker and uses the brighter name color. Zero or
			// less hides the marker with INVISIBLE, which keeps its space.
			row_View.findViewById(R.id.iv_has_msg).setVisibility((info.messagecount >0 ? View.VISIBLE : View.INVISIBLE));
			((TextView) row_View.findViewById(R.id.pk_player_name)).setTextColor(info.messagecount>0 ? (int)0xff892300 : (int)0xff402300);
			row_View.findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
			
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This edits the shared PKinfo itself, so the count stays cleared when the
					// invalidate rebinds the rows.
					info.messagecount = 0;
					TalkmsgListAdapter.this.notifyDataSetInvalidated();
					DlgChat2.start(context,  info, true, true);
				}
			};

			row_View.findViewById(R.id.pk_player_head_frame).setOnClickListener(clickListener);
			row_View.findViewById(R.id.btn_do_something).setOnClickListener(clickListener);

			
		} catch (Exception e) {
			
		}	
		return row_View;
	}
	
	
	public ArrayList<PKinfo> getChallengers() {
		return mChallengers;	
	}
	
}
