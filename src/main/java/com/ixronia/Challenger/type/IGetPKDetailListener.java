/*
 * Single completion callback delivering one PKDetail.
 */
package com.ixronia.Challenger.type;

public interface IGetPKDetailListener {
	public void Docomplete(PKDetail detail);
}
