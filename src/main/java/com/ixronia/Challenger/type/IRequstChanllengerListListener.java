/*
 * Single completion callback delivering a GetChallengerInfo.
 */
package com.ixronia.Challenger.type;

public interface IRequstChanllengerListListener {
	public void Docomplete(GetChallengerInfo info);
}
