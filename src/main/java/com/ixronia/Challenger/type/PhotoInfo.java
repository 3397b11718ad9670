/*
 * Local name, URL and state triple; the three STATE_ constants, -1, 0 and 1, are the state values
 * defined here, and the constructor does not check them.
 */
package com.ixronia.Challenger.type;

public class PhotoInfo {
	public static final int STATE_FAIL = -1;
	public static final int STATE_IN_PROGRESS = 0;
	public static final int STATE_OK = 1;
	public String nameLocal;
	public String nameURL;
	public int state;
	
	public PhotoInfo(String aName, String aURL, int aState){
		nameLocal = aName;
		nameURL = aURL;
		state = aState;
	}
};
