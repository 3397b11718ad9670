/*
 * Pairs an image url string with an IRequstImageListener, both set in the constructor.
 */
package com.ixronia.Challenger.type;

public class ImageInfo {
	public String mimgurl;
	public IRequstImageListener mlistener;
	public ImageInfo(String imgurl, IRequstImageListener listener){
		this.mimgurl = imgurl;
		this.mlistener = listener;
	}
}
