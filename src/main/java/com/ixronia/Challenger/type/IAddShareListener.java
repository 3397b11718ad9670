/*
 * Callback with separate completion and error hooks, neither carrying data.
 */
package com.ixronia.Challenger.type;

public interface IAddShareListener {
	public void docomplete();
	public void doerror();
}
