/*
 * Buffers debug log lines and appends them to log.txt off the UI thread. _addLog, only when debug
 * is on, writes to logcat and posts a timestamped line to mHandler, which queues it in
 * mlogArrayList. The worker thread started at construction takes lines through haveTask and writes
 * them in beginTask. The class also clears and reads that file and copies text to external
 * storage.
 */
package com.ixronia.Challenger.game;

import android.os.Handler;
import android.util.Log;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.thread.TaskRunnable;
import com.ixronia.Challenger.util.ReadSaveUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class LogInfo 
{
	private static LogInfo instance = null;

	private static final String logfilename = "log.txt";
	
	private static final String TAG = "Challenger";
	
	private boolean bDebugLog = false;
	
	private String mLog;

	private final Handler mHandler = new Handler();
	
	private ArrayList<String> mlogArrayList = new ArrayList<String>(); //日志队列

	
	/**
	 * Field order matters: mHandler and mlogArrayList are set before this thread is built, and the
	 * initializer block below starts it once per instance.
	 */
	private Thread mThread = new Thread(new TaskHandler(mHandler));
	{
		mThread.start();
	}
	
	class TaskHandler extends TaskRunnable {

		public TaskHandler(Handler handler) {
			super(handler);
		}

		@Override
		protected void beginTask() {
			_doLog(mLog);		
			String sPath = AppUtils.instance().getAppFilesPath();
			File f = new File(sPath + "/" + logfilename);
			// Integer division empties the file once it reaches 786432 bytes, e.g. 800000 / 786432
			// is 1; this runs after the append, so the line just written goes too.
			if(f.isFile() && f.length() / (1024*768) >= 1)
				clearLog();
		}

		@Override
		protected void endTask() {
		}

		@Override
		protected boolean haveTask() {
			boolean ret = false;
			synchronized (mlogArrayList)
			{
				if(mlogArrayList.size() > 0)
				{
					// Takes the oldest line under the same lock the handler uses to add, so lines
					// are written in the order posted.
					mLog = mlogArrayList.get(0);
					mlogArrayList.remove(0);
					ret = true;
				}
			}
			return ret;
		}
		
		private void _doLog(String sMsg)
		{
			try {
				ReadSaveUtil.instance().SaveAppend(logfilename, sMsg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	protected LogInfo()
	{
	}
	
	public static LogInfo instance()
	{
		if (instance == null)
		{
			instance = new LogInfo();
		}
		
		return instance;
	}

	public void setDebug(boolean bDebug)
	{
		bDebugLog = bDebug;
	}
	
	private void _appendLog(final String log)
	{		
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				synchronized (mlogArrayList) {
					mlogArrayList.add(log);
				}
			}
		});
	}
	
	private void _addLog(String type, String log)
	{
		if (bDebugLog && (null != type) && (null != log))
		{
			String _log = "[" + type + "] " + log;
			Log.d(TAG, _log);
			_appendLog(AppUtils.getTimeString("[yyyy-MM-dd HH:mm:ss.SSS]") + _log);
		}
	}
	
	public void uilogError(String log)
	{
		_addLog("UI Error", log);
	}
	
	public void uilogInfo(String log)
	{
		_addLog("UI Log", log);
	}
	
	public void usageLog(String log)
	{
		_addLog("Usage Log", log);
	}
	
	public void datalogError(String log)
	{
		_addLog("Data Error", log);
	}
	
	public void datalogInfo(String log)
	{
		_addLog("Data Log", log);
	}
	
	public void authLogError(String log)
	{
		_addLog("Auth Error", log);
	}
	
	public void authLogInfo(String log)
	{
		_addLog("Auth Log", log);
	}
	
	public void clearLog()
	{
		try {
			ReadSaveUtil.instance().Save(logfilename, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String saveSDCardLog(String sContent)
	{
		// The name carries the current epoch milliseconds, and it is returned even when saving
		// fails.
		String filename = "dtw_" + new Date().getTime() + "_" + logfilename;
		try {
			ReadSaveUtil.instance().SaveToSD(filename, sContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return filename;
	}
	
	public String getLog()
	{
		String s = "";
		try {
			s = ReadSaveUtil.instance().readFile(logfilename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return s;
	}
}
