/*
 * Single completion callback delivering a list of Question objects.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public interface IGetQeustionListener{
	public void doComplete(ArrayList<Question> Qlist);
};
