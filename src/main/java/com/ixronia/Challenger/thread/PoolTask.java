/*
 * Wraps an optional ExecutorService; poolSubmit silently drops the Runnable when none was given,
 * which isPoolAccess reports.
 */
package com.ixronia.Challenger.thread;

import java.util.concurrent.ExecutorService;

public class PoolTask {

	private ExecutorService mServ = null;
	
	public PoolTask(ExecutorService sev) {
		mServ = sev;
	}
	
	public void poolSubmit(Runnable r) {
		if (mServ != null) mServ.submit(r);
	}
	
	public boolean isPoolAccess() {
		return mServ != null;
	}
}
