/*
 * Single completion callback delivering a list of MessageInfo.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public interface IGetMessageListener {
	public void DoComplete(ArrayList<MessageInfo> list);
}
