/*
 * Binds a list of talent objects to grid cells, reading the degree, pic_url, name and type keys of
 * each DTWObject. The list is held by reference; a null list becomes an empty one, and nothing
 * here changes it or calls notifyDataSetChanged.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

/**
 * Read-only grid of a player's talents: picture, name, category, and either the earned icon or
 * the progress towards it.
 */
public class SelfMasterAdapter extends BaseAdapter {

	/**
	 * Degree at which a talent counts as earned; the progress bar shows values below it.
	 */
	private static final int TALENT_DEGREE = 300;

	private Context mContext = null;
	private ArrayList<DTWData.DTWObject> mDatas = new ArrayList<DTWData.DTWObject>();

	public SelfMasterAdapter(Context theContext, ArrayList<DTWData.DTWObject> datas) {
		super();
		mContext = theContext;
		if (datas != null) {
			mDatas = datas;
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public DTWData.DTWObject getItem(int position) {
		return (position < mDatas.size()) ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A recycled cell keeps its last visibility, so both the icon and the bar are set on every
		// bind below.
		if (rowView == null) {
			rowView = LayoutInflater.from(mContext).inflate(
					R.layout.gv_master_item, null);
		}
		final DTWData.DTWObject itemObject = getItem(position);
		if (itemObject != null) {
			// A missing degree reads as 0, which hides both the icon and the bar.
			final int progress = itemObject.getIntValue("degree", 0);
			// 300 or more shows the talent icon, 1 to 299 the progress bar, 0 neither
			if (progress >= TALENT_DEGREE) {
				rowView.findViewById(R.id.iv_passtalent_icon).setVisibility(
						View.VISIBLE);
				rowView.findViewById(R.id.iv_passtalent_icon)
						.setBackgroundResource(R.drawable.talent_icon);
			} else {
				rowView.findViewById(R.id.iv_passtalent_icon).setVisibility(
						View.GONE);
			}
			// Example: degree 150 shows the bar at 150 and no icon; 300 shows only the icon.
			if (progress > 0 && progress < TALENT_DEGREE) {
				rowView.findViewById(R.id.pb_progress).setVisibility(
						View.VISIBLE);
				((ProgressBar) rowView.findViewById(R.id.pb_progress))
						.setProgress(progress);
			} else {
				rowView.findViewById(R.id.pb_progress).setVisibility(
						View.GONE);
			}

			ImageView picImageView = (ImageView) rowView
					.findViewById(R.id.iv_master_bg);
			BitmapManager.INSTANCE.setImageAndRequestInAdapter(this,
					picImageView, itemObject.getStrValue("pic_url"), false);

			((TextView) rowView.findViewById(R.id.tv_pack)).setText(itemObject
					.getStrValue("name"));
			((TextView) rowView.findViewById(R.id.tv_master_category))
					.setText(getCategoryName(itemObject.getStrValue("type", "general")));
		}
		return rowView;
	}

	// same labels as DlgSpecialShow
	private static String getCategoryName(String type) {
		// Any type other than these two, general included, gets the last label.
		if ("interest".equals(type)) {
			return "兴趣达人";
		} else if ("profession".equals(type)) {
			return "专业达人";
		}
		return "普通达人";
	}
}
