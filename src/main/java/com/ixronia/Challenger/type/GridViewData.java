/*
 * Pairs a PKinfo with a checked flag, which start as null and false.
 */
package com.ixronia.Challenger.type;

public class GridViewData {
	public PKinfo info;
	public boolean checked;
}
