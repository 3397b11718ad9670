/*
 * List adapter that shows at most the first three entries of a list of string maps. Each entry
 * fills one row with an icon, a name and a tip, read from the map keys "icon", "name" and "tip".
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ApphostAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> datas;

	public ApphostAdapter(Context context, ArrayList<HashMap<String, String>> datas) {
		this.datas = datas;
		this.mContext = context;
	}

	/**
	 * Because the count is capped, the list never asks for positions past 2, even when more
	 * entries exist; an empty list gives 0 rows.
	 */
	@Override
	public int getCount() {
		// 最多3项
		int count = datas.size();
		if (count > 3) {
			count = 3;
		}
		return count;
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return datas.get(position);
	}

	/**
	 * Every row reports id 0, so click handlers must tell rows apart by position, as DlgMoreApp
	 * does.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old content, so all three fields below are set on every call,
		// not only after inflation.
		View view = convertView;
		if (null == view) {
			view = LayoutInflater.from(mContext).inflate(R.layout.app_more_item, null);
		}

		HashMap<String, String> temp = datas.get(position);

		ImageView view2 = (ImageView) view.findViewById(R.id.appIcon);
		BitmapManager.INSTANCE.setImageAndRequestInAdapter(this, view2, temp.get("icon"), true);

		TextView view3 = (TextView) view.findViewById(R.id.appName);
		view3.setText(temp.get("name"));
		TextView view5 = (TextView) view.findViewById(R.id.appType);
		view5.setText(temp.get("tip"));
		return view;
	}

}
