/*
 * Callback with a success path carrying PKFinishInfo and an error path that carries no data.
 */
package com.ixronia.Challenger.type;

public interface IPKFinishListener {
	public void Docomplete(PKFinishInfo info);
	public void DoError();
};
