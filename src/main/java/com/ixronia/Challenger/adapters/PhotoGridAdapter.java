/*
 * Feeds a grid of at most two photo cells from a shared PhotoInfoArray, and adds one trailing "add
 * photo" cell when the grid is editable and has room. Each photo cell shows its local file if that
 * file exists, otherwise it asks BitmapManager to load the photo's URL. In editable mode, tapping
 * a photo that failed to upload (state -1) retries the upload, and tapping any other photo opens a
 * viewer. Also in editable mode, the delete button removes the photo from the shared list only
 * after the server confirms. A state of 0 shows the upload progress bar.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixronia.Challenger.Controller.PhotoManager;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.dialogs.DlgSelfInfo;
import com.ixronia.Challenger.dialogs.DlgShowPhoto;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.GuideManager;
import com.ixronia.Challenger.type.PhotoInfo;
import com.ixronia.Challenger.type.PhotoInfoArray;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.io.File;

public class PhotoGridAdapter extends BaseAdapter {
	
	/**
	 * Caps the cell count returned by getCount, and so also caps the "add photo" cell.
	 */
	public static final int maxPhotoNum = 2;
	private Context mContext = null;
	private PhotoInfoArray mData = null;
	boolean mEditable = false;
	public PhotoGridAdapter(Context context, PhotoInfoArray photoList, boolean isEditable) {
		mContext = context;
		mData = photoList;
		mEditable = isEditable;
	}

	/**
	 * Worked cases: editable with 1 photo gives 2 cells (the photo plus the add cell), editable
	 * with 2 photos gives 2 cells and no add cell, and read-only with 3 photos is capped at 2.
	 */
	public int getCount() {
		int num = mData.size();
		if( mEditable && num < maxPhotoNum )
		{
			num++;
		}
		if( num > maxPhotoNum)
			num = maxPhotoNum;
		return num;
	}

	/**
	 * Returns null at the add cell's position, which equals mData.size().
	 */
	public Object getItem(int position) {
		if (position < mData.size()) {
			return mData.get(position);
		}
		return null;
	}

	/**
	 * Every position reports id 0, so ids cannot tell cells apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A recycled view keeps the previous cell's listeners and visibility, so every branch
		// below sets the delete button and the progress bar again.
		View rowView = convertView;
		try {
			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				rowView = inflater.inflate(R.layout.photoitem, null);
			}

			if (position < mData.size()) {
				final PhotoInfo item = mData.get(position);
				ImageView photoimg = (ImageView)rowView.findViewById(R.id.photoimg);
				if (photoimg != null) {
					File tmpFile = new File(item.nameLocal);
					// When the local file exists, it is displayed first. If a URL is also known,
					// the URL load is requested and the local copy is then deleted.
					if( tmpFile.exists() ) {
						photoimg.setImageURI(Uri.fromFile(tmpFile));
						if( !item.nameURL.equals("") )
						{						
							BitmapManager.INSTANCE.setImageAndRequestInAdapter(this, photoimg, item.nameURL, false);
							//删除临时文件
							tmpFile.delete();
						}
					}
					else {
						BitmapManager.INSTANCE.setImageAndRequestInAdapter(this, photoimg, item.nameURL, false);
					}
				}
				View progressbar = rowView.findViewById(R.id.upload_progressbar);
				if (progressbar != null)
					progressbar.setVisibility(item.state == 0 ? View.VISIBLE : View.INVISIBLE);
				View tv_Fail = rowView.findViewById(R.id.tv_reupload);
				
				if(mEditable) {
					photoimg.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// State -1 marks a failed upload, so a tap re-sends the local file
							// instead of opening the viewer.
							if( item.state == -1 )
							{
								DlgSelfInfo.uploadPhoto(item.nameLocal);
							}else{
								DlgShowPhoto.show(mContext,((ImageView)v).getDrawable());
							}
						}

					});
					if(tv_Fail != null)
						tv_Fail.setVisibility(item.state == -1 ? View.VISIBLE : View.INVISIBLE);
					rowView.findViewById(R.id.photo_delete_bt).setVisibility(View.VISIBLE);
					rowView.findViewById(R.id.photo_delete_bt).setOnClickListener(new View.OnClickListener() {
						public void onClick(final View v) {
							// Stays disabled until the server answers, so repeated taps cannot
							// send several deletes. The photo leaves the list only when the server
							// has deleted it.
							v.setEnabled(false);
							// The photo's URL is what identifies it in the server request.
							GameManager.instance().RequestEditUserinfo_delPhoto(item.nameURL,new DTWData.IDTWDataListener() {							
								public void docomplete(int result, DTWData.DTWObject data) {
									try {
										if (result == DTWData.SUCCESS) {
											// notifyDataSetChanged recounts the cells, so after a
											// deletion the add cell can reappear.
											mData.remove(item);
											PhotoGridAdapter.this.notifyDataSetChanged();
										}
									} catch (Exception e) {
									}
									// Re-enabled after both success and failure, even if the
									// removal threw.
									v.setEnabled(true);									
								}
							});							
						}
					});	
				}else{					
					photoimg.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The viewer does not open while the guide is still needed.
							if( !GuideManager.instance().needGuide()){
								DlgShowPhoto.show(mContext,((ImageView)v).getDrawable());
							}
						}
					});
					rowView.findViewById(R.id.photo_delete_bt).setVisibility(View.GONE);
					if(tv_Fail != null)
						tv_Fail.setVisibility(View.INVISIBLE);
					rowView.findViewById(R.id.upload_progressbar).setVisibility(View.INVISIBLE);
				}
			}else 
			{
				// This position equals mData.size(), so in editable mode it is the add cell, whose
				// tap starts the photo picker flow.
				if(mEditable)
				{
					ImageView photoimg = (ImageView)rowView.findViewById(R.id.photoimg);
					if (photoimg != null) {
						photoimg.setImageResource(R.drawable.add_photo_default);
						photoimg.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								PhotoManager.instance().startPhotoFrame(false);
							}
						});
					}
					rowView.findViewById(R.id.photo_delete_bt).setVisibility(View.GONE);
					rowView.findViewById(R.id.upload_progressbar).setVisibility(View.INVISIBLE);
				}else
				{
					rowView.findViewById(R.id.photoimg).setOnClickListener(null);
					rowView.findViewById(R.id.photo_delete_bt).setVisibility(View.GONE);
					rowView.findViewById(R.id.upload_progressbar).setVisibility(View.INVISIBLE);					
				}
			}
		} catch (Exception e) {
		}
		return rowView;
	}
}
