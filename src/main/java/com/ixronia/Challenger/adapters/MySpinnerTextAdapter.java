/*
 * Supplies TextView rows for the strings in datas. The row at selectedItem is drawn larger, in a
 * highlight colour and with a shadow, and all other rows smaller in a second colour. setSelected
 * only stores the index, so views change when getView next runs.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MySpinnerTextAdapter extends BaseAdapter {
	ArrayList<String> datas;
	private Context mContext;

	public int selectedItem = 0;

	public MySpinnerTextAdapter(Context c, ArrayList<String> titles) {
		mContext = c;
		this.datas = titles;
	}

	public int getCount() {
		return datas.size();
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
		TextView rowView = null;
		if (convertView == null) {
			rowView = new TextView(mContext);
		} else {
			rowView = (TextView) convertView;
		}

		rowView.setText(datas.get(position));
		// The selected row gets a one-pixel black shadow and size 22; every other row gets size
		// 16.
		if(position==selectedItem)
		{
			rowView.setTextColor(0xfffafda1);
			rowView.setShadowLayer(1, 0, 1, Color.BLACK);
		}
		else
			rowView.setTextColor(0xffd5e7ef);
		rowView.setTextSize(position==selectedItem?22:16);
		return rowView;
	}

}
