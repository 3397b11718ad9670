/*
 * Single completion callback delivering one PersonInfo.
 */
package com.ixronia.Challenger.type;

public interface IGetPersonInfoListener {
	public void docomplete(PersonInfo info);
}
