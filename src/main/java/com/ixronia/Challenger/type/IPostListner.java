package com.ixronia.Challenger.type;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Two hooks: OnPost writes to an OutputStream and returns a boolean; OnComplete receives an
 * InputStream.
 */
public interface IPostListner {
	public boolean OnPost(OutputStream os);
	public void OnComplete(InputStream is);
}
