/*
 * Keeps a per-account chat history with each opponent in a local SQLite table "messageinfo" and
 * hands it back asynchronously. AppendMessage and GetMessage queue work items on two shared lists
 * and lazily start one worker thread per list. Each worker's haveTask pops the oldest item into
 * mItem, and beginTask performs the insert or the query. Registered IMessageNotify listeners hear
 * of a new message at once on the caller's thread, while the write happens later. SetRoot must
 * first be given a non-null Activity, since every entry point drops its request while the database
 * helper is unset.
 */
package com.ixronia.Challenger.game;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.ixronia.Challenger.Controller.DTWSqlData;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.thread.TaskRunnable;
import com.ixronia.Challenger.type.IGetMessageListener;
import com.ixronia.Challenger.type.IMessageNotify;
import com.ixronia.Challenger.type.MessageInfo;

import java.util.ArrayList;

public class MessageManager {
	
	private Activity mrootActivity;
	/**
	 * Eagerly created singleton; every caller shares its queues, threads and listeners through
	 * instance().
	 */
	private static final MessageManager manager = new MessageManager();
	private Thread mAppendThread = null;
	private Thread mGetMsgThread = null;
	private Handler mAppendHanle = new Handler();
	private Handler mGetMsgHanle = new Handler();
	private ArrayList<IMessageNotify> mNotifyList = new ArrayList<IMessageNotify>();
	
	
	private ArrayList<AppendTaskItem> mAppendList = new ArrayList<AppendTaskItem>();
	private ArrayList<ReadTaskItem> mReadList = new ArrayList<ReadTaskItem>();
	
	/**
	 * Database helper; it stays null until SetRoot gets a non-null Activity, and while it is null
	 * both AppendMessage and GetMessage refuse new work.
	 */
	private DTWSqlData m_data = null;
	
	public static MessageManager instance()
	{
		return manager;
	}
	

	/**
	 * A null root only clears mrootActivity; a helper created by an earlier call is kept.
	 */
	public void SetRoot(Activity root)
	{
		mrootActivity = root;
		if(mrootActivity != null)
		{
			m_data = new DTWSqlData(mrootActivity);
		}
	}
	
	public void AppendMessage(String openid, String msg, String timestamp, int nMsgToMe)
	{
		// 如果，还没有设置根Activity，那么抛弃信息
		if(m_data == null) return;
		// The worker thread is started on first use and reused afterwards, because the field is
		// never reset.
		if(mAppendThread == null)
		{
			mAppendThread = new Thread(new AppendTaskHandler(mAppendHanle));
			mAppendThread.start();
		}
		
		synchronized(mAppendList)
		{
			mAppendList.add(new AppendTaskItem(openid, msg, timestamp, nMsgToMe));
		}
		
		// An exception thrown by one listener ends the loop, so the listeners after it are skipped
		// for this message.
		try{
			for(int i = 0; i < mNotifyList.size(); i++)
			{
				IMessageNotify noity = mNotifyList.get(i);
				if(noity != null)
				{
					noity.onReceived(openid, timestamp, msg, nMsgToMe);
				}
			}
		} catch(Exception e)
		{
			
		}
		
	
	}
	
	public void GetMessage(String openid, IGetMessageListener listener)
	{
		if(m_data == null) return;
		if(mGetMsgThread ==  null)
		{
			mGetMsgThread = new Thread(new ReadTaskHandler(mGetMsgHanle));
			mGetMsgThread.start();
		}
		synchronized(mReadList)
		{
			mReadList.add(new ReadTaskItem(openid, listener));
		}
	}
	
	public void AddNotify(IMessageNotify notify)
	{
		if(notify != null)
		{
			// Duplicates are ignored, so a listener registered twice is still called once per
			// message.
			if(mNotifyList.indexOf(notify) < 0)
				mNotifyList.add(notify);
		}
	}
	
	public void RemoveNotify(IMessageNotify notify)
	{
		if(notify != null)
		{
			mNotifyList.remove(notify);
		}
	}

	
	
	
	private class AppendTaskItem
	{
		public String openid = "";
		public String message = "";
		public String time = "";
		public int nMsgtoMe = 0;
		public AppendTaskItem(String _openid, String _message, String _time, int _nMsgtoMe)
		{
			openid = _openid;
			message = _message;
			time = _time;
			nMsgtoMe = _nMsgtoMe;
		}
	}
	
	class AppendTaskHandler extends TaskRunnable
	{
		private AppendTaskItem mItem = null;
		public AppendTaskHandler(Handler _handler)
		{
			super(_handler);
		}
		
		protected void beginTask()
		{
			if(mItem != null)
			{
				_doTask(mItem);
			}
		}
		
		protected void endTask()
		{
			
		}
		
		/**
		 * Takes the head of the queue under its lock, so rows are written in the order
		 * AppendMessage queued them.
		 */
		protected boolean haveTask()
		{
			synchronized(mAppendList)
			{
				if(mAppendList.size() > 0)
				{
					mItem = mAppendList.get(0);
					mAppendList.remove(0);
					return true;
				}
				else return false;
			}
		}
		
		private void _doTask(AppendTaskItem item)
		{
			if(m_data == null) return;
			SQLiteDatabase database = m_data.getWritableDatabase();
			// 写入消息记录
			ContentValues values = new ContentValues();
			// Rows are keyed by the logged-in account's openid as well as the opponent's, so each
			// account only reads its own history back.
			values.put("myopenid", AuthManager.instance().GetOpenid());
			values.put("openid", item.openid);
			values.put("message", item.message);
			values.put("timestamp", item.time);
			values.put("tome", item.nMsgtoMe);
			try{
				database.insertOrThrow("messageinfo", null, values);
			} catch(Exception _e)
			{
				_e.printStackTrace();
			}
			// Closed after every insert, whether it failed or not; the next task opens it again.
			database.close();
		}
	
	}
	
	
	
	private class ReadTaskItem
	{
		public String openid = "";
		public IGetMessageListener listener;
		public ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
		
		public ReadTaskItem(String _openid, IGetMessageListener _listener)
		{
			openid = _openid;
			listener = _listener;
		}
	}
	
	
	class ReadTaskHandler  extends TaskRunnable
	{
		private ReadTaskItem mItem = null;
		public ReadTaskHandler(Handler _handler)
		{
			super(_handler);
		}
		
	
		protected void beginTask()
		{
			if(mItem != null)
			{
				_doTask(mItem);
			}
		}
		
		/**
		 * Hands the collected list to the listener; the list stays empty when the query found no
		 * rows.
		 */
		protected void endTask()
		{
			if(mItem != null)
			{
				mItem.listener.DoComplete(mItem.list);
			}
		}
		
		
		/**
		 * Locks mReadList, then mAppendList. A read is handed out only while no append is queued,
		 * so queued writes reach the database before a history query runs.
		 */
		protected boolean haveTask()
		{
			synchronized(mReadList)
			{
				synchronized(mAppendList)
				{
					if(mReadList.size() > 0 && mAppendList.size() <= 0)
					{
						mItem = mReadList.get(0);
						mReadList.remove(0);
						return true;
					}
					else return false;
				}
			}
		}
		
		private void _doTask(ReadTaskItem item)
		{
			if(m_data == null) return;
			SQLiteDatabase database = m_data.getReadableDatabase();
			// 读取与该对手的消息记录
			Cursor cursor;
			try{
				cursor = database.query("messageinfo", null, "myopenid= ? and openid= ?", new String[] { AuthManager.instance().GetOpenid(), item.openid }, null, null, null);
			} catch(Exception _e)
			{
				_e.printStackTrace();
				return;
			}
			// Ties the cursor to the root Activity's lifecycle, so mrootActivity must still be set
			// at this point.
			mrootActivity.startManagingCursor(cursor);
			if (cursor.getCount() > 0) 
			{
				try {
					int messageIndex = cursor.getColumnIndexOrThrow("message");
					int timeIndex = cursor.getColumnIndexOrThrow("timestamp");
					int tomeIndex = cursor.getColumnIndexOrThrow("tome");
					
					while (cursor.moveToNext()) {
						MessageInfo info = new MessageInfo();
						info.message = cursor.getString(messageIndex);
						info.time = cursor.getString(timeIndex);
						info.msgtome = cursor.getInt(tomeIndex);
						// Every row gets the openid that was asked for rather than a value read
						// from the table.
						info.openid = mItem.openid;
						mItem.list.add(info);
					}
				} catch (IllegalArgumentException e) {
				}
				cursor.close();
				database.close();
			}
		}
	
	}

	
}
