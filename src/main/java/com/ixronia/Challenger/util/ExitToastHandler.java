/*
 * Implements a press-twice-to-exit prompt. ShowToast stores a hint, and a background thread shows
 * it as a short Toast through the Handler, then holds a 2-second showing window. A second
 * ShowToast inside that window finishes Challenger and kills the process. The singleton is created
 * when the class loads, and the Handler binds to that thread's looper.
 */
package com.ixronia.Challenger.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.ixronia.Challenger.Challenger;

public class ExitToastHandler
{
    private static final ExitToastHandler manager = new ExitToastHandler();
	private static Thread mThread;
	private final Handler mHandler = new Handler();
	private static boolean showing = false;
	private static Context ctx = null;
	private static String hint = "";

	/**
	 * Every construction starts another polling thread that runs until an exception ends it.
	 */
	public ExitToastHandler()
	{
		mThread = new Thread(new TaskHandler());
		mThread.start();
	}

	class TaskHandler implements Runnable {
		public void run(){
			try{				
				while(true)
				{
					
					// Polls every 100 ms; clearing hint after 2 s closes the window.
					if(hint.length() > 0) {
						showing = true;
						mHandler.post(new Runnable()
						{
							public void run()
							{
								Toast.makeText(ctx, hint, Toast.LENGTH_SHORT).show();
							}
						});
						Thread.sleep(2000);
						hint = "";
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

	public static ExitToastHandler instance()
	{
		return manager;
	}
	
	public void ShowToast(Context context, String hintString) {
		// Outside the window a call only schedules the toast; inside it, it exits.
		if(showing == false) {
			ctx = context;
			hint = hintString;
		}
		else {
			Challenger.Finish();
            android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	}
	
}
