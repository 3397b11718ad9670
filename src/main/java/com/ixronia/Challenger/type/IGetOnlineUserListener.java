/*
 * Single completion callback delivering a list of OnlineUserInfo.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public interface IGetOnlineUserListener {
	public void doComplete(ArrayList<OnlineUserInfo> list);
}
