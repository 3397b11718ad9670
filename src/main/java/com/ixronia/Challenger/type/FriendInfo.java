/*
 * Wraps one list of PKinfo entries, created empty by the constructor.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public class FriendInfo {
	public ArrayList<PKinfo> mInstalledFriendArrayList;

	public FriendInfo(){
		mInstalledFriendArrayList = new ArrayList<PKinfo>();
	}
};
