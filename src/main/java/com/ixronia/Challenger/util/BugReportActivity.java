/*
 * Shows an exception message, passed in the launching intent, in a scrollable text view, and
 * reports the error and the pause and resume events to the Umeng analytics agent.
 */
package com.ixronia.Challenger.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixronia.ChallengerTX.R;

public class BugReportActivity extends Activity {

	private TextView reportContent;	
	/**
	 * The intent extra key under which the launcher must store the message text.
	 */
	public static final String exceptionMsg = "exceptionMsg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		
		setContentView(R.layout.bug_report);	
		reportContent = (TextView)findViewById(R.id.reportContent);
		
		// Lets long messages scroll inside the TextView.
		reportContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		Intent intent = getIntent();
		
		String msg = intent.getStringExtra(BugReportActivity.exceptionMsg);
		reportContent.setText(msg);
		
	}	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
