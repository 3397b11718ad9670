/*
 * Single completion callback delivering a FriendInfo.
 */
package com.ixronia.Challenger.type;

public interface IRequstFriendListListener{
	public void Docomplete(FriendInfo info);
};
