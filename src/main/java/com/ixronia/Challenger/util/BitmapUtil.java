/*
 * Bitmap helpers: a centre crop that scales a source to fill a target box, and decoding of image
 * files either sampled down for previews or at full size, all returning null instead of failing.
 */
package com.ixronia.Challenger.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

public class BitmapUtil {

	// longest side a preview is decoded to (head and photo images)
	private static final int PREVIEW_MAX_SIDE = 640;

	/**
	 * Scales the source to cover targetWidth x targetHeight and crops the centre. Without scaleUp
	 * a smaller source is not enlarged. The source is recycled only when a new bitmap was made.
	 */
	public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth,
			int targetHeight, boolean scaleUp, boolean recycle) {
		if (source == null || targetWidth <= 0 || targetHeight <= 0) {
			return null;
		}
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		if (srcWidth <= 0 || srcHeight <= 0) {
			return null;
		}
		// The larger ratio makes the scaled source cover the whole target. For 800x600 into
		// 200x200 it is max(0.25, 0.333) = 0.333, so a 600x600 centre square at x=100, y=0 is cut
		// and shrunk to 200x200.
		float scale = Math.max((float) targetWidth / srcWidth,
				(float) targetHeight / srcHeight);
		int outWidth = targetWidth;
		int outHeight = targetHeight;
		// Without scaleUp, a source smaller than the target keeps its size and the output shrinks
		// to fit it: 100x50 into 200x200 yields 100x50 with no scaling.
		if (!scaleUp && scale > 1.0f) {
			scale = 1.0f;
			outWidth = Math.min(targetWidth, srcWidth);
			outHeight = Math.min(targetHeight, srcHeight);
		}
		int cropWidth = Math.min(srcWidth, Math.max(1, Math.round(outWidth / scale)));
		int cropHeight = Math.min(srcHeight, Math.max(1, Math.round(outHeight / scale)));
		int x = (srcWidth - cropWidth) / 2;
		int y = (srcHeight - cropHeight) / 2;

		if (scaler == null) {
			scaler = new Matrix();
		}
		scaler.setScale((float) outWidth / cropWidth, (float) outHeight / cropHeight);
		Bitmap result = Bitmap.createBitmap(source, x, y, cropWidth, cropHeight,
				scaler, true);
		// Recycling only when a different object came back keeps the result usable if createBitmap
		// returned the source itself.
		if (recycle && result != null && result != source) {
			source.recycle();
		}
		return result;
	}

	/**
	 * Decodes a sampled preview whose longest side is at most PREVIEW_MAX_SIDE. Returns null for a
	 * null, missing or undecodable file.
	 */
	public static Bitmap decodeBitmap_preview_new(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Doubles the sample until the longest side fits: 3000x2000 goes 3000, 1500, 750, 375,
			// so the sample is 8.
			while (Math.max(opts.outWidth, opts.outHeight) / sample > PREVIEW_MAX_SIDE) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Full-size decode. Returns null for a null, missing or undecodable file.
	 */
	public static Bitmap decodeBitmap(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
