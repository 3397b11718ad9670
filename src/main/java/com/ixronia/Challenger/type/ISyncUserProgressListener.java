/*
 * Completion callback with no arguments.
 */
package com.ixronia.Challenger.type;

public interface ISyncUserProgressListener {
	public void docomplete();
}
