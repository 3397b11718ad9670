/*
 * Runnable whose constructor hands a DTWData.DTWObject to the subclass's init() before the
 * subclass constructor body runs.
 */
package com.ixronia.Challenger.type;

import com.ixronia.Challenger.data.DTWData;

public abstract class DTWRunnable implements Runnable {

	public DTWRunnable(DTWData.DTWObject data) {
		// init() runs before subclass field initializers, so any value it stores in a field that
		// has an initializer is overwritten afterwards.
		init(data);
	}
	
	public abstract void init(DTWData.DTWObject data);

	@Override
	public abstract void run();

}
