/*
 * Single completion callback delivering a list of openid strings.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public interface IInviteFriendListener {
	public void doComplete(ArrayList<String> openid);
}
