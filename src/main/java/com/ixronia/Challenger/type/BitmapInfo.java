/*
 * Groups a Bitmap with url and path strings; no field is initialized.
 */
package com.ixronia.Challenger.type;

import android.graphics.Bitmap;

public class BitmapInfo {
	public Bitmap bmp;
	public String url;
	public String path;
}
