/*
 * Shows short toasts through a singleton. ShowToast only records a context and a text or resource
 * id in static fields. One background thread, started on the first call, checks those fields every
 * 100 ms, posts the toast to mHandler's thread and then ignores new requests for two seconds. A
 * request made while a toast is showing is dropped, and between checks a later request overwrites
 * an earlier one.
 */
package com.ixronia.Challenger.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class CommonToastHandler {

	private  static final CommonToastHandler manager = new CommonToastHandler();
	/**
	 * Bound to the Looper of the thread that first loads this class, so toasts are shown on that
	 * thread.
	 */
	private final Handler  mHandler  = new Handler();
	private static Thread mThread;
	private static boolean showing = false;
	private static Context ctx = null;
	private static String hint = "";
	private static int hintId = 0;
	
	
	public static CommonToastHandler instance() {
		return manager;
	}

    public void ShowToast(Context ctx_, String str)
    {
    	if (mThread == null)
    	{
    		mThread = new Thread(new TaskHandler());
    		mThread.start();
    	}
		
    	if (!showing)
    	{
    		ctx = ctx_;
    		hint = str;
    	}
    }
    public void ShowToast(Context ctx_, int id)
    {
    	if (mThread == null)
    	{
    		mThread = new Thread(new TaskHandler());
    		mThread.start();
    	}
		
    	if (!showing)
    	{
    		ctx = ctx_;
    		hintId = id;
    	}
    }

    class TaskHandler implements Runnable {

        public void run() {
			
        	try
        	{
	        	while (true)
	        	{
	        		if (hint.length() > 0 || hintId != 0)
	    			{
	    				showing = true;
	    				// An id wins over text when both are pending; an id of 0 means there is no
	    				// id request.
	    				if (hintId != 0)
	    				{
		    				mHandler.post(new Runnable(){

								@Override
								public void run() {
									Toast.makeText(ctx, hintId, Toast.LENGTH_SHORT).show();
								}});
	    				}else if (hint.length() > 0){
		    				mHandler.post(new Runnable(){
	
								@Override
								public void run() {
									Toast.makeText(ctx, hint, Toast.LENGTH_SHORT).show();
								}});
	     				}
	    				//等待2000ms后才接受下一条提示
	    				Thread.sleep(1000*2);
	    				
	    				hint = "";
	    				hintId = 0;
	    				showing = false;
	    			}
	    			else
	    			{
	    				Thread.sleep(100);
	    			}
	        	}
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        	
        }
    }

}
