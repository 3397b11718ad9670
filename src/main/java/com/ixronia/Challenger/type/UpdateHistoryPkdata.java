/*
 * Pairs two counts, loseme and winme, set once by the constructor.
 */
package com.ixronia.Challenger.type;

public class UpdateHistoryPkdata{
	public int	loseme;
	public int	winme;
	public UpdateHistoryPkdata(int nlose, int nwin)
	{
		loseme = nlose;
		winme = nwin;
	}
}
