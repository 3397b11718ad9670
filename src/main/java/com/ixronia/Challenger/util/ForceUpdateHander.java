/*
 * Runs UpdateUtil.CheckUpdate on the Handler's thread at most once per 10-second window. Update
 * starts a polling thread on its first call and sets needshow. The thread posts the check, sleeps,
 * then clears both flags, so calls made during that sleep are ignored.
 */
package com.ixronia.Challenger.util;

import android.os.Handler;

public class ForceUpdateHander
{
    private static final ForceUpdateHander manager = new ForceUpdateHander();
	private static Thread mThread;
	private final Handler mHandler = new Handler();
	private static boolean showing = false;
	private static boolean needshow = false;

	class TaskHandler implements Runnable {
		public void run(){
			try{				
				while(true)
				{
					
					if(needshow) {
						showing = true;
						mHandler.post(new Runnable()
						{
							public void run()
							{
								UpdateUtil.instance().CheckUpdate();
							}
						});
						// Keeps showing true for 10 s after posting, which blocks repeat requests.
						Thread.sleep(10000);
						needshow = false;
						showing = false;
					}
					else
					{
						Thread.sleep(100);
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public static ForceUpdateHander instance()
	{
		return manager;
	}
	
	public void Update() {
		// Lazily starts the single polling thread on the first call.
		if(mThread == null) {
			mThread = new Thread(new TaskHandler());
			mThread.start();
		}
		if(showing == false) {
			needshow = true;
		}
	}
	
}
