/*
 * Drives picking a picture for one root activity. startPhotoFrame offers camera or gallery. The
 * gallery branch has the picker crop straight into a fresh file. The camera branch first saves a
 * full photo to another fresh file, and doCropPhoto, called later with the same isHead, crops it.
 * The singleton keeps the last camera path and the last crop target between these calls, so init
 * must come first, and every new pick overwrites the crop target. Paths come from makePhotoPath,
 * which never gives the same name twice in one process.
 */
package com.ixronia.Challenger.Controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ixronia.ChallengerTX.R;

import java.io.File;

/**
 * Takes a head or album picture from the camera or the gallery. Results go to the init activity
 * (Challenger), which passes 3021-3024 on to DlgSelfInfo.onActivityResult. Each pick writes to a
 * new file, whose path getGalleryImagPath returns.
 */
public class PhotoManager {
	// cropped picture written to getGalleryImagPath()
	public static final int PHOTO_PICKED_HEAD = 3021;
	public static final int PHOTO_PICKED_PHOTO = 3022;
	// camera picture taken, doCropPhoto comes next
	public static final int CAMERA_WITH_DATA_HEAD = 3023;
	public static final int CAMERA_WITH_DATA_PHOTO = 3024;

	/**
	 * Side in pixels of the square head crop; album photos get no output size, so the cropper
	 * picks it.
	 */
	private static final int HEAD_SIZE = 200;

	/**
	 * Built eagerly; every caller shares the activity, the two path fields and the counter below.
	 */
	private static final PhotoManager manager = new PhotoManager();

	/**
	 * Set by init; until then startPhotoFrame and doCropPhoto return without doing anything.
	 */
	private Activity mRootActivity = null;
	private String mGalleryImagPath = null;
	/**
	 * Where the last camera capture was told to write; doCropPhoto reads it after the camera
	 * activity returns.
	 */
	private String mCameraImagPath = null;
	/**
	 * Added to each file name, so two paths made in the same millisecond still differ.
	 */
	private int mSeq = 0;

	private PhotoManager() {
	}

	public static PhotoManager instance() {
		return manager;
	}

	public void init(Activity root) {
		mRootActivity = root;
	}

	/**
	 * Asks camera or gallery. The items of change_photo_menu are: 0 camera, 1 gallery.
	 */
	public void startPhotoFrame(final boolean isHead) {
		// Without a root there is nowhere to show the dialog or to send results.
		if (mRootActivity == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mRootActivity);
		// Only the head pick gets a title; album photos show the bare menu.
		if (isHead) {
			builder.setTitle(R.string.change_head_pic);
		}
		builder.setItems(R.array.change_photo_menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which is the tapped item's index; any index other than 0 goes to the gallery.
				if (which == 0) {
					doTakePhoto(isHead);
				} else {
					doPickPhotoFromGallery(isHead);
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Crops the last camera picture into a new output file; the result comes back as 3021 (head)
	 * or 3022 (album photo).
	 */
	public void doCropPhoto(boolean isHead) {
		// The camera may be cancelled or write nothing, so the crop starts only when its file
		// exists.
		if (mRootActivity == null || mCameraImagPath == null
				|| !new File(mCameraImagPath).exists()) {
			return;
		}
		// A new target every time, so each crop writes a file of its own and getGalleryImagPath
		// then names it.
		mGalleryImagPath = makePhotoPath();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(mCameraImagPath)), "image/*");
		putCropExtras(intent, isHead);
		// No activity may handle the crop action; the thrown exception shows a toast instead of
		// ending the app.
		try {
			mRootActivity.startActivityForResult(intent,
					isHead ? PHOTO_PICKED_HEAD : PHOTO_PICKED_PHOTO);
		} catch (Exception e) {
			Toast.makeText(mRootActivity, R.string.photoPickerNotFoundText,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Path of the file the last pick or crop writes to, or null before the first pick.
	 */
	public String getGalleryImagPath() {
		return mGalleryImagPath;
	}

	private void doTakePhoto(boolean isHead) {
		// The camera writes the full picture here; cropping waits for doCropPhoto.
		mCameraImagPath = makePhotoPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraImagPath)));
		try {
			mRootActivity.startActivityForResult(intent,
					isHead ? CAMERA_WITH_DATA_HEAD : CAMERA_WITH_DATA_PHOTO);
		} catch (Exception e) {
			Toast.makeText(mRootActivity, R.string.photoPickerNotFoundText,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void doPickPhotoFromGallery(boolean isHead) {
		mGalleryImagPath = makePhotoPath();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// The gallery picker is asked to crop as it returns, so this path skips doCropPhoto and
		// answers 3021 or 3022 directly.
		putCropExtras(intent, isHead);
		try {
			mRootActivity.startActivityForResult(intent,
					isHead ? PHOTO_PICKED_HEAD : PHOTO_PICKED_PHOTO);
		} catch (Exception e) {
			Toast.makeText(mRootActivity, R.string.photoGallayNotFound,
					Toast.LENGTH_SHORT).show();
		}
	}

	// crop into mGalleryImagPath: a square for the head, free for album photos
	private void putCropExtras(Intent intent, boolean isHead) {
		intent.putExtra("crop", "true");
		if (isHead) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", HEAD_SIZE);
			intent.putExtra("outputY", HEAD_SIZE);
		}
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		// With return-data false the picture comes back only as the EXTRA_OUTPUT file, not as a
		// bitmap in the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// Reads mGalleryImagPath, so it must be set before this call, as both callers do.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mGalleryImagPath)));
	}

	/**
	 * A new file name for every call, on the SD card when it is mounted, else in the app files.
	 */
	private String makePhotoPath() {
		File folder;
		// A mounted SD card gets a folder named after the package; otherwise the folder is under
		// the app's private files.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			folder = new File(Environment.getExternalStorageDirectory(),
					mRootActivity.getPackageName() + "/photo");
		} else {
			folder = new File(mRootActivity.getFilesDir(), "photo");
		}
		if (!folder.isDirectory()) {
			folder.mkdirs();
		}
		mSeq++;
		// For example, the third call in a process gives photo_<current millis>_3.jpg inside that
		// folder.
		return new File(folder, "photo_" + System.currentTimeMillis() + "_" + mSeq + ".jpg")
				.getPath();
	}
}
