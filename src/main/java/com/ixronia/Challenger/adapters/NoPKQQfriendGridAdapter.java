/*
 * Shows friends as grid cells with a name and a head image, read from a private list of PKinfo
 * copies. updateData rebuilds that list and notifies the view, and getCount, getItem and getView
 * read only the copy. Changes to the caller's own list therefore do not show until updateData is
 * called again.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class NoPKQQfriendGridAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<PKinfo> mPlayerInfoList = null;

	public NoPKQQfriendGridAdapter(Context context, ArrayList<PKinfo> info) {
		this.context = context;
		// Starting from null makes getCount return 0 when the constructor receives a null list.
		this.mPlayerInfoList = null;

		this.updateData(info);
	}

	public int getCount() {
		return mPlayerInfoList == null ? 0 : mPlayerInfoList.size();
	}

	public Object getItem(int position) {
		return position < getCount() ? mPlayerInfoList.get(position) : null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = null;
		try {
			// Positions past the end, or any exception while binding, leave rowView null, so null
			// is returned.
			if (position < mPlayerInfoList.size()) {
				PKinfo data = mPlayerInfoList.get(position);
				if (convertView == null) {
					rowView = LayoutInflater.from(context).inflate(
							R.layout.no_pk_friends_grid_item, null);
				} else {
					rowView = convertView;
				}

				TextView name = (TextView) rowView
						.findViewById(R.id.pk_player_name);
				name.setText(data.name);

				ImageView imgface = (ImageView) rowView
						.findViewById(R.id.pk_player_head);

				BitmapManager.INSTANCE
				.setImageAndRequestInAdapterNormalSize(this, imgface,data.facename);

			}
		} catch (Exception e) {
		}

		return rowView;
	}

	public void updateData(ArrayList<PKinfo> info) {
		// A null argument keeps the current list and sends no change notice.
		if (info != null) {
			mPlayerInfoList = new ArrayList<PKinfo>();
			for (PKinfo iter : info) {
				PKinfo data = new PKinfo(iter);
				mPlayerInfoList.add(data);
			}
			notifyDataSetChanged();
		}
	}

}
