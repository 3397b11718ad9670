/*
 * Queues usage events and sends each one as a GET request to a log server from a single background
 * worker. sendMessage logs the plain form locally and appends a URL-encoded form to
 * messagesArrayList. TaskHandler, driven by TaskRunnable on its own thread, takes one message at a
 * time in haveTask on the Handler thread and sends it in beginTask. If the reply to an "app_b"
 * message does not carry "c" equal to "1", mRunable is cleared and later messages are no longer
 * queued.
 */
package com.ixronia.Challenger.game;

import android.os.Handler;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.thread.TaskRunnable;
import com.ixronia.Challenger.util.ConnectionUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class UsageLog {
	/**
	 * new Handler() binds to the looper of the thread that loads this class, since the singleton
	 * is built during class initialization; that thread must have a Looper.
	 */
	private final Handler mHandler = new Handler();
	
	private String mMsg;
	private Thread mThread;
	private ArrayList<String> messagesArrayList=new ArrayList<String>();
	private int tickCount=0;
	private boolean mRunable=true;	
    /**
     * Cached on the first send and reused for every later request.
     */
    static String s_udidString = null;
    static String s_VerString = null;
        
    private final static UsageLog manager = new UsageLog();

    private UsageLog() {
    	init();
    }    
    
    public static UsageLog instance() {
		return manager;
	}
    
    public void sendMessage(String msg) {
    	sendMessage(msg, null, null, null);
    }

    public void sendMessage(String msg, String extra1) {
    	sendMessage(msg, extra1, null, null);
    }
    
    public void sendMessage(String msg, String extra1, String extra2) {
    	sendMessage(msg, extra1, extra2, null);
    }
    
    public void sendMessage(String msg, String extra1, String extra2, String extra3) {
    	// info_log keeps the extras unencoded for the local log, while msg_log URL-encodes them
    	// for the request; for example, sendMessage("x", "", "b") yields "x&a2=b" because null or
    	// empty extras are skipped.
    	String info_log = msg, msg_log = msg;
    	  
    	if (extra1 != null && extra1.length()>0) {
    		info_log += "&a1="+extra1;
    		msg_log += "&a1="+URLEncoder.encode(extra1);
    	}
    	  
    	if (extra2 != null && extra2.length()>0) {
    		info_log += "&a2="+extra2;
    		msg_log += "&a2="+URLEncoder.encode(extra2);
    	}
    	
    	if (extra3 != null && extra3.length()>0) {
    		info_log += "&a3="+extra3;
    		msg_log += "&a3="+URLEncoder.encode(extra3);
    	}
    	
    	LogInfo.instance().usageLog(info_log);

    	if (mRunable) {
	        tickCount++;
	        synchronized (messagesArrayList) {
	        	// a4 tags the message with a time in the HH:mm:ss_ pattern followed by the running
	        	// counter, so the seventh queued message ends in "_7".
	        	messagesArrayList.add(msg_log+"&a4="+AppUtils.getTimeString("HH:mm:ss_") + String.valueOf(tickCount));
	        }
    	}
    }
        
    public void sendError(String s) {
    	// The message type is s followed by "error", with s repeated as a1.
    	sendMessage(s + "error", s);
    }   
    
    private void init() {
    	mRunable = true;
    	// The worker loop never returns, and only one UsageLog exists, so there is one logging
    	// thread for the whole process.
    	mThread=new Thread(new TaskHandler(mHandler));
    	mThread.start();
    }

    class TaskHandler extends TaskRunnable {
    	
    	public TaskHandler(Handler handler) {
    		super(handler);
    	}
    	

  	  protected void beginTask() {
  		  _doLog(mMsg);
  	  }
    	
  	  protected void endTask() {    		      		  
    		
  	  }
    	
  	  protected boolean haveTask() {
  		  boolean bHave = false;
  		 
  		  // 取一条记录并初始化任务类属性，成功取到要状态设置成true
  		  synchronized (messagesArrayList) {
  			  // Runs on the Handler thread and removes the oldest message first, so messages are
  			  // sent in the order they were queued.
  			  if(messagesArrayList.size() > 0) {
  				  mMsg=messagesArrayList.get(0);
  				  messagesArrayList.remove(0);
  				  bHave = true;
  			  }
  		  }
  		  
  		  return bHave;
  	  }
      
      private void _ParseResult(String sReceive, String type) {
    	  // Only replies to messages whose type starts with "app_b" are checked; an unparsable
    	  // reply or a missing "c" leaves code empty, which also stops logging.
    	  if (type.startsWith("app_b")) {
    		  String code = "";
    		  
    		  try {
    			JSONObject jsn = new JSONObject(sReceive);
    			code = jsn.getString("c");
    		  }
    		  catch(Exception e) {
    			  
    		  }
    		  
    		  if (!code.equals("1")) {
    			  mRunable = false;
    		  }
    	  }
      }
      
      /**
       * sMsg is the mMsg that haveTask stored on the Handler thread just before this worker-thread
       * call.
       */
      private void _doLog(String sMsg) {
    	  if (s_udidString == null) {
    		  s_udidString = AppUtils.getMd5(AppUtils.instance().getMacAddress());
    	  }

    	  if (s_VerString == null) {
    		  s_VerString = AppUtils.instance().getAppVersion();
    	  }
    	  
    	  String logUrl = "http://log.game.example/dtw/?type=";
    	  
  		  if (logUrl != null)
  		  {
  			  String openid = AuthManager.instance().GetOpenid();
  			   
  			  if (openid == null) openid = "";
  			  // sMsg already begins with the type value and carries its own &a parameters; device
  			  // id, open id (empty when none) and app version are appended.
  			  String url = logUrl + sMsg +
	   					"&did=" + s_udidString + "&uid=" + openid + "&v=" + s_VerString;
  			      
  			  ConnectionUtil wt = new ConnectionUtil();
  			  String sReceive = wt.openUrl(url, null, 1, 3, AppUtils.instance().needEncryptNetworkConnection());
  			  
  			  _ParseResult(sReceive, sMsg);
  		  }
  	  }
    }
}
