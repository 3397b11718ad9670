/*
 * Shows a grid of package entries from DTWData objects, each with a picture, a name, a progress
 * marker and a check mark on the selected entry. Selection is kept by id in static fields shared
 * by every instance. A click stores the id, tells the HaveSelected listener and redraws the grid
 * so the check mark moves. Binding the selected row also reports it to the listener, so the
 * listener fires each time that row is redrawn.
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
import com.ixronia.Challenger.type.HaveSelected;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class SpecialMasterPackageGridAdapter extends BaseAdapter {

	private Context mContext = null;
	private HaveSelected mSelectedListener = null;
	private ArrayList<DTWData.DTWObject> mDatas = new ArrayList<DTWData.DTWObject>();
	/**
	 * Static, so the selection carries over between adapter instances; "-1" means nothing is
	 * chosen yet.
	 */
	public static int selectedPosition = 0;
	public static String selectedIdString="-1";

	public SpecialMasterPackageGridAdapter(Context theContext,
			HaveSelected listener, ArrayList<DTWData.DTWObject> datas) {
		super();
		mContext = theContext;
		mSelectedListener = listener;
		mDatas = datas;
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
		if (rowView == null) {
			rowView = LayoutInflater.from(mContext).inflate(
					R.layout.specialmaster_package_item, null);
		}
		final DTWData.DTWObject itemObject = getItem(position);
		if (itemObject != null) {
			final int progress = itemObject.getIntValue("degree", 0);
			// A degree of 300 or more shows the talent icon and hides the bar. A degree from 1 to
			// 299 shows the bar at that value, and 0 or less hides both.
			if (progress>=300) {
				rowView.findViewById(R.id.iv_pkg_category).setVisibility(
						View.VISIBLE);
				rowView.findViewById(R.id.iv_pkg_category)
						.setBackgroundResource(R.drawable.talent_icon);
			} else {
				rowView.findViewById(R.id.iv_pkg_category).setVisibility(
						View.GONE);
			}
			if (progress > 0 && progress <300) {
				rowView.findViewById(R.id.progress).setVisibility(
						View.VISIBLE);
				((ProgressBar) rowView.findViewById(R.id.progress))
						.setProgress(progress);
			} else {
				rowView.findViewById(R.id.progress).setVisibility(
						View.GONE);
			}
			// With no selection yet, binding position 0 adopts its id as the default.
			if (selectedIdString.equals("-1")&& position == 0) {
				selectedIdString=itemObject.getStrValue("id");
			}
			// Ids are compared without regard to case.
			if (selectedIdString.equalsIgnoreCase(itemObject.getStrValue("id"))) {
				selectedPosition = position;
				mSelectedListener.selected(itemObject);
			}
			ImageView pkgpicImageView = (ImageView) rowView
					.findViewById(R.id.iv_packpic);
			BitmapManager.INSTANCE.setImageAndRequestInAdapter(this,
					pkgpicImageView, itemObject.getStrValue("pic_url"), false);
			pkgpicImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// notifyDataSetChanged rebinds every row, so the old check mark is hidden and
					// the new one shown.
					selectedIdString = itemObject.getStrValue("id");
					mSelectedListener.selected(itemObject);
					notifyDataSetChanged();
				}
			});

			((TextView) rowView.findViewById(R.id.tv_pack)).setText(itemObject
					.getStrValue("name"));
			// The check mark follows the stored id, not selectedPosition.
			rowView.findViewById(R.id.iv_choose).setVisibility(
					selectedIdString.equalsIgnoreCase(itemObject
							.getStrValue("id")) ? View.VISIBLE : View.GONE);

		}
		return rowView;
	}

}
