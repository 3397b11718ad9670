/*
 * Runs an endless worker loop that fetches and executes one task at a time, handing the fetch and
 * finish steps to a Handler thread. When idle, the loop posts haveTask and polls in 100 ms steps
 * until mRunning is set or mFetching is cleared. When running, it calls beginTask on the worker
 * thread, then posts endTask and clears mRunning. With a null Handler, no task is ever fetched.
 */
package com.ixronia.Challenger.thread;

import android.os.Handler;

public class TaskRunnable implements Runnable {

	protected boolean mRunning=false;			// 正在执行任务
	protected boolean mSubmiting=false;		// 正在提交任务结果
	protected boolean mFetching=false;		// 正在获取任务

	private Handler mHandler = null;
	
	public TaskRunnable(Handler handler) {
		this.mHandler = handler;
	}
	
	/**
	 * 初始化任务类属性，取任务
	 * 
	 */
	protected boolean haveTask() {
		return false;
	}
	
	/**
	 * 在工作线程中执行一个任务
	 * 
	 */
    protected void beginTask() {
    	
    }

    /**
	 * 任务执行完毕后在Handler线程中调用
	 * 
	 */
    protected void endTask() {
    	
    }
	
    /**
	 * 执行获取任务
	 * 
	 */
    private void _fetch() {
    	if (mHandler != null) {
    		mHandler.post(new Runnable() {
	  			@Override
	  			public void run() {	  			
	  				if (haveTask()) mRunning = true;
	  				else mFetching=false;
	  			}
	  		});
    	}
    	
    	
    }
    
    /**
	 * 提交执行任务结果
	 * 
	 */
    private void _submit() {
    	if (mHandler != null) {
  	  		mHandler.post(new Runnable() {
	  			@Override
	  			public void run() {
	  				endTask();
	  				mRunning=false;
	  			}
	  		});
    	}
    }
    
	public void run() {
		while (true) {
			try {		
				if(mRunning)
				{
					mFetching=false;
					
					if ( mSubmiting) {
						Thread.sleep(100);
					}
					else {
						mSubmiting=true;
						try {
							beginTask();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						_submit();
					}
				}
				else{
					mSubmiting=false;

					if (mFetching) {
						Thread.sleep(100);
					}
					else
					{
						mFetching=true;
						_fetch();
					}
				}
			}
			catch (Exception e) {
				// Any exception, including an interrupted sleep, resets all three flags so the
				// next pass starts a fresh fetch.
				mRunning = mSubmiting = mFetching = false;
				e.printStackTrace();
			}
		}
	}
}
