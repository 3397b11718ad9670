/*
 * Extends SimpleAdapter to list special packages from string maps, loading each icon from its
 * ext_iconurl and showing the package's coin and stamina cost. Packages whose ids are in the
 * static hadAddPkgIDList are shown disabled and cannot be picked. Other rows allow one choice at a
 * time, made by a click on either the row or its check button. The chosen index and check view are
 * kept so callers can ask whether a choice exists and build a QuestionPack or picture URL from it.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixronia.Challenger.type.HaveSelected;
import com.ixronia.Challenger.type.QuestionPack;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.Map;

public class SpecialPackageListAdapter extends SimpleAdapter {
	/**
	 * Map keys that each row is read by.
	 */
	public static final String id = "id";
	public static final String name = "name";
	public static final String iconURl = "iconurl";
	public static final String ext_iconURl = "ext_iconurl";
	public static final String qc_consume = "qc_consume";
	public static final String ticket = "ticket";
	
	private ArrayList<Map<String, String>> mData;
	private HaveSelected hadSelectedListener;
	/**
	 * -1 means nothing is chosen. getView re-marks the check button at this position each time a
	 * row is bound.
	 */
	public int selectedPosition = -1;
	/**
	 * Set only by a click, so haveSelectedItem reports false until the user taps a row, even if
	 * selectedPosition is assigned directly.
	 */
	private View selectedView;
	/**
	 * Static and shared by all instances; rows whose ids are listed here render disabled.
	 */
	public static ArrayList<String> hadAddPkgIDList = new ArrayList<String>();

	public SpecialPackageListAdapter(Context context,
			ArrayList<Map<String, String>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mData = data;
	}

	public void setSelectedListener(HaveSelected aListener) {
		hadSelectedListener = aListener;
	}

	public boolean haveSelectedItem() {
		return (selectedView != null);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	public String getSelectedPicUrl() {
		String picUrl = null;
		if (selectedPosition != -1) {
			Map<String,String> data=getItem(selectedPosition);
			picUrl=data.get(ext_iconURl);
		}
		return picUrl;
	}

	/**
	 * Returns null when nothing is chosen. qc_consume and ticket are parsed with Integer.valueOf,
	 * so a missing or non-numeric value throws NumberFormatException.
	 */
	public QuestionPack getSelectedPack() {
		QuestionPack pack = null;
		if (selectedPosition != -1) {
			Map<String, String> map = mData.get(selectedPosition);
			if (map != null) {
				pack = new QuestionPack(true, map.get(id), map.get(name), map
						.get(iconURl), map.get(ext_iconURl), Integer
						.valueOf(map.get(qc_consume)).intValue(), Integer
						.valueOf(map.get(ticket)).intValue());
			}
		}
		return pack;
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View theView = super.getView(position, convertView, parent);
		if (theView != null && position < mData.size()) {
			ImageView img_1 = (ImageView) theView
					.findViewById(R.id.special_package_icon);
			BitmapManager.INSTANCE.setImageAndRequestInAdapter(this, img_1,mData.get(position).get(ext_iconURl), false);
			TextView textView_qcnum = (TextView) theView.findViewById(R.id.sepecial_package_qcnum);
			if (textView_qcnum != null) {
				// For qc_consume "20" and ticket "1", this shows "20题币+1体力".
				textView_qcnum.setText(mData.get(position).get(qc_consume)+"题币+"+mData.get(position).get(ticket)+"体力");
			}
			if (hadAddPkgIDList.contains(mData.get(position).get(id))) {  //已经添加的套餐，不能再选择
				// Clearing both listeners matters because a recycled view may still carry
				// listeners from a selectable row.
				theView.findViewById(R.id.sepecial_check_btn).setEnabled(false);
				theView.findViewById(R.id.sepecial_check_btn).setSelected(false);
				theView.findViewById(R.id.sepecial_check_btn).setOnClickListener(null);
				theView.setOnClickListener(null);
			}else {
				theView.findViewById(R.id.sepecial_check_btn).setEnabled(true);
				if (position == selectedPosition) {
					theView.findViewById(R.id.sepecial_check_btn).setSelected(true);
				}else {
					theView.findViewById(R.id.sepecial_check_btn).setSelected(false);
				}
				// The row and its check button share the same logic. A tap on an unselected check
				// selects it, clears the previous check view, stores the position and calls the
				// listener with true. A tap on an already selected check does nothing.
				theView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						View checkView = v.findViewById(R.id.sepecial_check_btn);
						if (!checkView.isSelected()) {
							checkView.setSelected(true);
							if (selectedView != null && selectedView != checkView) {
								selectedView.setSelected(false);
							}
							selectedPosition = position;
							selectedView = checkView;
							if (hadSelectedListener != null) {
								hadSelectedListener.run(true);
							}
						}
					}
				});
				theView.findViewById(R.id.sepecial_check_btn).setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						if (!v.isSelected()) {
							v.setSelected(true);
							if (selectedView != null && selectedView != v) {
								selectedView.setSelected(false);
							}
							selectedPosition = position;
							selectedView = v;
							if (hadSelectedListener != null) {
								hadSelectedListener.run(true);
							}
						}
					}
				});
			}
		}
		return theView;
	}

}
