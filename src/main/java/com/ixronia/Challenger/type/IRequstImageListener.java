/*
 * Completion callback delivering a Bitmap alongside a url string.
 */
package com.ixronia.Challenger.type;

import android.graphics.Bitmap;

public interface IRequstImageListener{
	public void Docomplete(String url, Bitmap src);
}
