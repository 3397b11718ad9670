/*
 * Grid adapter over question packs held as string maps. Each cell shows the pack name, its icon,
 * and a three-star rating derived from the pack's right-answer count. Packs listed in
 * SpecialPackageListAdapter.hadAddPkgIDList are marked as taken and their icon is disabled.
 * Clicking the icon of any other pack moves the single choose marker to it, records
 * selectedPosition and calls the HaveSelected listener. getSelectedPack then builds a QuestionPack
 * from the selected map.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.Challenger.type.HaveSelected;
import com.ixronia.Challenger.type.QuestionPack;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryPackageGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String, String>> datas;
	/**
	 * Map key under which each pack holds its right-answer count as a decimal string. getView
	 * parses it with Integer.valueOf.
	 */
	public final static String RightNum = "rightnum";

	private HaveSelected hadSelectedListener;
	/**
	 * -1 means no pack is selected. Any other value indexes datas.
	 */
	public int selectedPosition = -1;
	/**
	 * The marker currently shown. It is kept so that the previous marker can be hidden directly on
	 * the next click, without a full redraw.
	 */
	private View selectedView;

	public HistoryPackageGridAdapter(Context mContext,
			ArrayList<HashMap<String, String>> datas) {
		this.mContext = mContext;
		this.datas = datas;
	}

	public void setSelectedListener(HaveSelected l) {
		this.hadSelectedListener = l;
	}

	public QuestionPack getSelectedPack() {
		QuestionPack result = null;
		if (selectedPosition == -1) {
			return result;
		} else {
			// qc_consume and ticket must be integer strings, or Integer.valueOf throws
			// NumberFormatException. selectedPosition must still lie within datas.
			Map<String, String> map = datas.get(selectedPosition);
			if (map != null) {
				result = new QuestionPack(true, map.get("id"),
						map.get("name"), map.get("iconurl"),
						map.get("ext_iconurl"),
						Integer.valueOf(map.get("qc_consume")).intValue(),
						Integer.valueOf(map.get("ticket")).intValue());
			}
			return result;
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position < datas.size() ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each star is either disabled, enabled, or enabled and selected. The count thresholds are: 0
	 * or less gives all disabled; 1–20 gives star1 enabled; 21–50 gives star1 selected; 51–100
	 * adds star2 enabled; 101–180 makes star2 selected; 181–300 adds star3 enabled; above 300
	 * makes all three selected. For example, 75 gives star1 selected, star2 enabled and star3
	 * disabled.
	 */
	private void ShowStarNum(View subView, int rightNumber) {
		ImageView star1 = (ImageView) subView.findViewById(R.id.iv_star1);
		ImageView star2 = (ImageView) subView.findViewById(R.id.iv_star2);
		ImageView star3 = (ImageView) subView.findViewById(R.id.iv_star3);

		if (star1 != null && star2 != null && star3 != null) {
			if (rightNumber <= 0) {
				star1.setEnabled(false);
				star2.setEnabled(false);
				star3.setEnabled(false);
			} else if (rightNumber > 0 && rightNumber <= 20) {
				star1.setEnabled(true);
				star1.setSelected(false);
				star2.setEnabled(false);
				star3.setEnabled(false);
			} else if (20 < rightNumber && rightNumber <= 50) {
				star1.setEnabled(true);
				star1.setSelected(true);
				star2.setEnabled(false);
				star3.setEnabled(false);
			} else if (50 < rightNumber && rightNumber <= 100) {
				star1.setEnabled(true);
				star1.setSelected(true);
				star2.setEnabled(true);
				star2.setSelected(false);
				star3.setEnabled(false);
			} else if (100 < rightNumber && rightNumber <= 180) {
				star1.setEnabled(true);
				star1.setSelected(true);
				star2.setEnabled(true);
				star2.setSelected(true);
				star3.setEnabled(false);
			} else if (180 < rightNumber && rightNumber <= 300) {
				star1.setEnabled(true);
				star1.setSelected(true);
				star2.setEnabled(true);
				star2.setSelected(true);
				star3.setEnabled(true);
				star3.setSelected(false);
			} else if (300 < rightNumber) {
				star1.setEnabled(true);
				star1.setSelected(true);
				star2.setEnabled(true);
				star2.setSelected(true);
				star3.setEnabled(true);
				star3.setSelected(true);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is, so every visible state below must be set again on each
		// bind.
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(mContext).inflate(
					R.layout.history_package_item, null);
		}
		// Positions past the end of the list return the view without binding any data.
		if (position < datas.size()) {
			HashMap<String, String> map = datas.get(position);
			TextView mTV = (TextView) rowView.findViewById(R.id.tv_pack);
			if (mTV != null) {
				mTV.setText(map.get("name"));
			}
			ShowStarNum(rowView,
					Integer.valueOf(map.get(HistoryPackageGridAdapter.RightNum)));

			final ImageView mIV = (ImageView) rowView
					.findViewById(R.id.iv_pack);
			if (mIV != null) {
				BitmapManager.INSTANCE.setImageAndRequestInAdapter(this, mIV,
						map.get("ext_iconurl"), false);

				if (SpecialPackageListAdapter.hadAddPkgIDList.contains(map
						.get("id"))) {
					rowView.findViewById(R.id.iv_hadSelected).setVisibility(
							View.VISIBLE);
					// A taken pack gets a disabled icon and a hidden choose marker, so it cannot
					// become the selection.
					mIV.setEnabled(false);
					rowView.findViewById(R.id.iv_choose).setVisibility(
							View.INVISIBLE);
				} else {
					mIV.setEnabled(true);
					rowView.findViewById(R.id.iv_hadSelected).setVisibility(
							View.INVISIBLE);

					// A final copy, so the click listener can find the marker in this row.
					final View tmpView = rowView;
					mIV.setOnClickListener(new android.view.View.OnClickListener() {
						public void onClick(View v) {
							if (selectedView != null) {
								selectedView.setVisibility(View.INVISIBLE);
							}
							// The marker is looked up at click time, so it belongs to whichever
							// row this view is showing at that moment.
							selectedView = tmpView.findViewById(R.id.iv_choose);
							selectedView.setVisibility(View.VISIBLE);
							selectedPosition = position;
							if (hadSelectedListener != null) {
								hadSelectedListener.run(true);
							}
						}
					});
				}
			}
			// Reapplied on every bind, so a recycled row shows the marker only when its position
			// equals selectedPosition.
			rowView.findViewById(R.id.iv_choose).setVisibility(
					position == selectedPosition ? View.VISIBLE
							: View.INVISIBLE);
		}
		return rowView;
	}
}
