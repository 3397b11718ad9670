/*
 * Shows the app's log file in a dialog. On show it reads the file on a new thread, then posts back
 * to the handler's thread to fill the text view, hide the progress bar and scroll to the bottom.
 * The buttons either empty the log and close, or copy the loaded text to external storage and show
 * the file name.
 */
package com.ixronia.Challenger.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixronia.ChallengerTX.R;

public class LogWatcher extends Dialog 
{
	private Handler mHandler = null;
	private String mContent = null;
	
	public LogWatcher(Context context) 
	{
		super(context, R.style.NobackDialog);
		
		LayoutInflater lif = LayoutInflater.from(context);
		View view = lif.inflate(R.layout.log, null);
		this.setContentView(view);
		
		View btnClear = findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) 
			{
				LogInfo.instance().clearLog();
				LogWatcher.this.dismiss();
			}
		});
		
		View btnSave = findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) 
			{				
				// Saves whatever mContent holds at click time, which is set only once the reading
				// thread finishes.
				String fn = LogInfo.instance().saveSDCardLog(mContent);						
				new AlertDialog.Builder(getContext())
				.setTitle("保存到")
				.setMessage("sdcard/"+ fn)
				.setNeutralButton(R.string.btn_ok, null).show();
			}
		});
		
		// Created in the constructor, so posted work runs on the looper of the thread that built
		// the dialog.
		mHandler = new Handler();
		
		this.setOnShowListener(new DialogInterface.OnShowListener(){
			@Override
			public void onShow(DialogInterface dialog) {				
				new Thread(new Runnable(){
					@Override
					public void run() {				
						mContent = LogInfo.instance().getLog();
						
		    			mHandler.post(new Runnable(){
		    				public void run()
		    				{
		    					// The read may finish after dismissal, so the update is skipped
		    					// when the dialog is no longer showing.
		    					if (!LogWatcher.this.isShowing())
		    					{
		    						return;
		    					}
		    					
		    					TextView tv = (TextView)findViewById(R.id.reportContent);
		    					
		    					if (null == tv)
		    					{
		    						return;
		    					}
		    					
		    					tv.setText("\n\n" + mContent);
		    					
		    					View pb = findViewById(R.id.progressBar);
		    					
		    					if (null != pb)
		    					{
		    						pb.setVisibility(View.GONE);
		    					}
		    					
		    					// Queued as a separate message so the scroll runs after this one
		    					// has set the text, with the showing check repeated.
		    					mHandler.post(new Runnable() {
									@Override
									public void run() {
										if(!LogWatcher.this.isShowing())
											return;
										ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
										if (null != scrollView) 
										{
											scrollView.fullScroll(View.FOCUS_DOWN);									
					 					}
									}
		    					});
		    				}
		    			});
		
					}
				}).start();
		
			}
		});
	}
}
