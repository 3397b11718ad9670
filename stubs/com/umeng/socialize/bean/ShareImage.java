// Stand-in for Umeng share's ShareImage: the image handed to SocializeController (sharing does nothing here).
package com.umeng.socialize.bean;

import android.content.Context;
import android.graphics.Bitmap;

public class ShareImage {
	public ShareImage(Context context, Bitmap bitmap) {
	}
}
