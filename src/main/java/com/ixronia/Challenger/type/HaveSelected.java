/*
 * Callback with a selected(Object) hook and a run(boolean) hook.
 */
package com.ixronia.Challenger.type;

public interface HaveSelected{
	public void selected(Object o);
	public void run(boolean value);
}
