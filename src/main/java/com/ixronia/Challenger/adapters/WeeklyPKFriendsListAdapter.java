/*
 * Shows a grid of friends, each with a name and avatar, from the adapter's own list of Playerinfo
 * entries. updateData builds that list and redraws the grid, and getView binds rows only for
 * positions within it.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class WeeklyPKFriendsListAdapter extends BaseAdapter {
	
	private Context context = null;
	private ArrayList<Playerinfo> mPlayerInfoList = null;
	
	public WeeklyPKFriendsListAdapter(Context context, ArrayList<Playerinfo> list) {
		super();
		this.context = context;
		// A null list leaves mPlayerInfoList null, which getCount reports as 0.
		updateData(list);
	
	}
	
	public int getCount() {
		return (mPlayerInfoList != null ? mPlayerInfoList.size() : 0); 
	}
	
	public Object getItem(int position) {
		return (mPlayerInfoList != null && position < mPlayerInfoList.size()) ? mPlayerInfoList.get(position) : null;
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null for positions past the list, or if binding throws before the row is assigned,
		// since any exception is swallowed.
		View row_View = null;
		Playerinfo  data = null;
		try {
			if (position < mPlayerInfoList.size()) {
				data = mPlayerInfoList.get(position);
				if (convertView == null) {
					row_View = LayoutInflater.from(context).inflate(R.layout.pk_friends_grid_item, null);
				} else {
					row_View = convertView;
				}
				TextView name = (TextView)row_View.findViewById(R.id.pk_player_name);
				name.setText(data.username);
				ImageView imgface = (ImageView)row_View.findViewById(R.id.pk_player_head);
				BitmapManager.INSTANCE.setImageAndRequestInAdapterNormalSize(WeeklyPKFriendsListAdapter.this, imgface, data.facename);			
			}
				
		} catch (Exception e) {
			
		}
		return row_View;
	}
	
	/**
	 * Builds a new list, adding an entry made by the Playerinfo copy constructor for each item.
	 * Later adds, removals or reorders in pList therefore don't reach the grid. A null pList keeps
	 * the current data and skips the redraw.
	 */
	public void updateData(ArrayList<Playerinfo> pList) {
		if ( pList != null) {
			mPlayerInfoList = new ArrayList<Playerinfo>();
			for (Playerinfo iter :pList) {
				Playerinfo data = new Playerinfo(iter);
				mPlayerInfoList.add(data);
			}
			notifyDataSetChanged();
		}
	}
	
}
