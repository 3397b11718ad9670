/*
 * Single completion callback delivering a RankInfo.
 */
package com.ixronia.Challenger.type;

public interface IRequstRankListListener {
	public void Docomplete(RankInfo rankinfo);
}
