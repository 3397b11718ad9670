/*
 * ArrayList of PhotoInfo with a lookup that matches either of two names.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public class PhotoInfoArray extends ArrayList<PhotoInfo>{
	private static final long serialVersionUID = -7228241181859525719L;

	public PhotoInfoArray() {
		super();
	}
	
	/**
	 * Linear scan that returns the first index whose nameLocal or nameURL equals photoName, or -1;
	 * both fields of every element it scans must be non-null.
	 */
	public int IndexOf(String photoName) {
		int ret = -1;
		for(int iPhoto = 0; iPhoto < this.size(); iPhoto++){
			if(get(iPhoto).nameLocal.equals(photoName) || get(iPhoto).nameURL.equals(photoName)){
				ret = iPhoto;
				break;
			}
		}
		return ret;
	}
};
