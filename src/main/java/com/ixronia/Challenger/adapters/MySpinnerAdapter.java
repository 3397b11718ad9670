/*
 * Supplies Gallery items as ImageViews whose background is the drawable resource id at the same
 * index in datas, and marks the item at selectedItem as selected. setSelected only stores the
 * index; the views show it when getView next runs.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class MySpinnerAdapter extends BaseAdapter {
	int[] datas;
	private Context mContext;

	public int selectedItem = 0;

	public MySpinnerAdapter(Context c, int[] titles) {
		mContext = c;
		this.datas = titles;
	}

	public int getCount() {
		return datas.length;
	}

	public void setSelected(int position) {
		selectedItem = position;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		// Layout and background are set only when a new view is built; a recycled view keeps its
		// old background and only its selected state is updated.
		if (convertView == null) {
			ImageView imageView = new ImageView(mContext);
			rowView = imageView;
			rowView.setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			((ImageView) rowView).setBackgroundResource(datas[position]);
			rowView.setSelected(position == selectedItem ? true : false);
		} else {
			rowView = convertView;
			convertView.setSelected(position == selectedItem ? true : false);
		}
		return rowView;
	}

}
