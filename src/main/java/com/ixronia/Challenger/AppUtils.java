/*
 * Gathers app-wide helpers behind one shared instance: device and network queries, private-storage
 * and asset streams, file deletion and hashing, and per-user counters kept in SharedPreferences.
 * init must run with the root Activity before the instance methods are useful. Until then most of
 * them return an empty string, null, false or the given default, but isGpsEnabled and
 * isWifiEnabled use the activity without a check. The score, login, DAU, invite and gift methods
 * build their preference keys from the current openid from AuthManager, so each user's values stay
 * apart. The daily counters store a day number beside each count so that a new day reads back as
 * zero.
 */
package com.ixronia.Challenger;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.ChallengerTX.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils
{
	/**
	 * Names of SharedPreferences files, passed as the category argument of the save and load
	 * helpers; within this class only APPCategory is used.
	 */
	public static final String APPCategory = "application_persist";
	public static final String APPSettingCategory = "appsetting_persist";
	public static final String PackageCategory = "package";
	public static final String LuaCategory = "lua++";
	public static final String GameData = "game_data";
	
	/**
	 * Eagerly built singleton; its instance methods depend on the Activity stored by init.
	 */
	private final static AppUtils appUitls = new AppUtils();
	public final static AppUtils instance()
	{
		return appUitls;
	}
	
    /**
     * Formats available memory in bytes with grouping separators, so 1234567890 becomes
     * 1,234,567,890 with separators from the default locale, and appends (low) when the system
     * reports a low-memory state.
     */
    public static String getRestMemorySize(final Context context) 
    {
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
    	am.getMemoryInfo(outInfo);
    	return formatNumber(",###", outInfo.availMem) + (outInfo.lowMemory ? "(low)":"");
    }
    
    public static void gc()
    {
    	System.gc();
    }
    
    public static String getCellphoneInfo()
    {
    	return Build.MANUFACTURER + " " + Build.MODEL;
    }   
    
    /**
     * Builds a PNG name stamped with the pattern yyMMdd_HH_mm_ss. If external storage is not
     * mounted it returns only the bare file name; otherwise it returns a full path under
     * DCIM/Camera on external storage.
     */
    public static String getSaveAlbumPath()
    {
    	Date d = new Date();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HH_mm_ss", Locale.getDefault());
    	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    	{
    		return "Balloon_screenshot_" + sdf.format(d) + ".png";
    	}
    	else
    	{
    		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/Balloon_screenshot_" + sdf.format(d) + ".png";
    	}
    }
    /**
     * XORs each character with the key repeated cyclically, so applying it twice with the same key
     * gives back the input. With a 3-character key, index 4 uses key index 4 % 3 = 1. An empty key
     * makes the modulo throw ArithmeticException.
     */
    public static String xorString(String in, String xorKey)
    {
    	StringBuilder sb = new StringBuilder();
    	for(int i = 0; i < in.length(); i++)
    	{
    		sb.append((char)(in.charAt(i) ^ xorKey.charAt(i % xorKey.length())));
    	}
	    return sb.toString();
    }
    /**
     * True when at least one location provider of any kind is enabled, not GPS alone; init must
     * have run first.
     */
    public boolean isGpsEnabled()
    {		
    	final LocationManager lmManager =  (LocationManager) mRootActivity.getSystemService(Context.LOCATION_SERVICE);
		List<String> accessibleProviders = lmManager.getProviders(true); 
		
		return accessibleProviders != null && accessibleProviders.size()>0 ? true : false;
    }
	
    public boolean isWifiEnabled()
	{
		final ConnectivityManager mgrConn = (ConnectivityManager)mRootActivity.getSystemService(Context.CONNECTIVITY_SERVICE);  
		final TelephonyManager mgrTel = (TelephonyManager)mRootActivity.getSystemService(Context.TELEPHONY_SERVICE);  
		// True when the active network reports CONNECTED, or when the telephony network type is
		// UMTS even with no active network; it does not check for Wi-Fi in particular.
		return ((mgrConn.getActiveNetworkInfo() != null && mgrConn.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) 
		            || mgrTel.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS);
	}
    
    /**
     * Stores the root activity and caches the display size. The scale is the shorter side divided
     * by 320, minus 0.1, so a 720x1280 display gives 720/320 - 0.1 = 2.15. The X offset is always
     * 15.
     */
    public void init(Activity root)
    {
        mRootActivity = root;
        final Display display = mRootActivity.getWindowManager().getDefaultDisplay();
        mWidth = display.getWidth();
        mHeight = display.getHeight();
        mScale = (double)Math.min(mWidth, mHeight)/320.0 - 0.1;
        mXOffset = 15;
    }
    public int  getBalloonScreenWidth(){return mWidth;}
    public int  getBalloonScreenHeight(){return mHeight;}
    public double getScale(){return mScale;}
    public double getXoffset(){return mXOffset;}
    
    /**
     * These path and name getters return an empty string rather than null before init.
     */
    public String getPackageName()
    {
    	return mRootActivity != null ? mRootActivity.getApplication().getPackageName():"";
    }
    
    public String getPackageResourcePath()
    {
    	return mRootActivity != null ? mRootActivity.getApplication().getPackageResourcePath():"";
    }
    
    public String getAppFilesPath()
    {
    	return mRootActivity != null ? mRootActivity.getFilesDir().getPath():"";
    }
    
    public String getSDCardPath()
    {
    	return mRootActivity != null ? Environment.getExternalStorageDirectory() + "":"";
    }
    /**
     * Opens a file in the app's private files directory. Returns null both before init and when
     * opening fails, for example when the file is missing, so callers must check for null.
     */
    public FileInputStream openAppInputFile(String filePath)
    {
    	try
    	{
    		if (mRootActivity != null)
    		{
    			return mRootActivity.openFileInput(filePath);
    		}
    	}
    	catch(Exception e)
    	{
    		
    	}
    	
    	return null;
    }
    /**
     * MODE_PRIVATE replaces any existing content of the file; null is returned on failure or
     * before init.
     */
    public FileOutputStream openAppOutputFile(String filePath)
    {
    	try
    	{
    		if (mRootActivity != null)
    		{
    			return mRootActivity.openFileOutput(filePath, Context.MODE_PRIVATE);
    		}
    	}
    	catch(Exception e)
    	{
    		
    	}
    	
    	return null;
    }

    /**
     * Opens a file bundled in the APK assets, returning null on any exception or before init.
     */
    public InputStream openAppAsset(final String filename)
    {
    	try
    	{
    		if (mRootActivity != null)
    		{
    			return mRootActivity.getResources().getAssets().open(filename);
    		}
    	}
    	catch(Exception e)
    	{
    		
    	}
    	
    	return null;
    }
    public void deleteAppFile(String filePath)
    {
    	if (mRootActivity != null)
		{
			mRootActivity.deleteFile(filePath);
		}
    }
    
    /**
     * Creates only the last directory level with mkdir, so missing parents are not made. The mkdir
     * result is ignored and the File is returned either way.
     */
    public static File createPath(final String path)
    {
    	final File file = new File(path);
        if(!file.exists())
        {
            file.mkdir();
        }
        
        return file;
    }
    
    /**
     * Appends the byte as two uppercase hex digits. The masks turn the signed byte into indexes 0
     * to 15, so byte -1 (0xFF) yields F then F.
     */
    private static void byteToHexString(final byte ib, final StringBuffer stringBuffer) 
    {
		char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','A', 'B', 'C', 'D', 'E', 'F' };
		char[] ob = { Digit[(ib >>> 4) & 0X0f], Digit[ib & 0x0f] };
		stringBuffer.append(ob[0]);
		stringBuffer.append(ob[1]);
	}
    
    /**
     * Returns a year_month_day_ prefix for the Monday that starts the current week. Stepping back
     * one day first puts a Sunday in the week before: on a Sunday the date moves to Saturday
     * (DAY_OF_WEEK 7), then +2-7 moves back five more days to Monday. On a Monday the step back
     * gives Sunday (1), then +2-1 moves forward one day, back to Monday. The month is 1-based and
     * no field is zero-padded.
     */
    private String _getFirstDateOfThisWeek()
    {
    	Calendar c = Calendar.getInstance();
		Date date = c.getTime();
		date.setDate(date.getDate() - 1);
		c.setTime(date);
		date.setDate(date.getDate() + 2 - c.get(Calendar.DAY_OF_WEEK));
		c.setTime(date);
		String sDateString = String.valueOf(c.get(Calendar.YEAR)) + "_" + String.valueOf(c.get(Calendar.MONTH)+1) + "_" + String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + "_";
		return sDateString;
    }
    
    /**
     * Stored per user, under a key that ends with the current openid.
     */
    public void setQuestionPackChoice(String qType)
    {
    	String key = "question_pack_choice_"+AuthManager.instance().GetOpenid();
    	saveSharedString(AppUtils.APPCategory, key, qType);
    }
    
    public String getQuestionPackChoice()
    {
    	String key = "question_pack_choice_"+AuthManager.instance().GetOpenid();
    	return loadSharedString(AppUtils.APPCategory, key, "");
    }
    
    /**
     * Keeps the weekly best score. The key joins the Monday prefix and the openid, so a new week
     * starts from the default "0", and a score is written only when it is strictly higher. A
     * non-numeric stored value makes parseInt throw.
     */
    public void setPlayerHighScore(int Score)
    {
    	String sDateString = _getFirstDateOfThisWeek() + AuthManager.instance().GetOpenid();
    	String last = loadSharedString(APPCategory, sDateString, "0");
    	if(Score > Integer.parseInt(last))
    	{
    		saveSharedString(APPCategory, sDateString, String.valueOf(Score));
    	}
    }
    
    /**
     * Returns the stored score as a string, "0" if none was saved this week.
     */
    public String getPlayerHighScore()
    {
    	String sDateString = _getFirstDateOfThisWeek() + AuthManager.instance().GetOpenid();
	    return loadSharedString(APPCategory, sDateString, "0");
    }
    
    /**
     * True once any week has been recorded for this user, whereas hasLoggedInForThisWeek compares
     * the stored prefix with the current week's prefix.
     */
    public boolean hasLoginInfo()
    {
    	String sKey = "Login_For_This_Week_" + AuthManager.instance().GetOpenid();
    	boolean ret = hasSharedKey(AppUtils.APPCategory, sKey);
    	return ret;   	
    }
    
    public boolean hasLoggedInForThisWeek()
    {
    	
    	String sDateString = _getFirstDateOfThisWeek();
    	String sKey = "Login_For_This_Week_" + AuthManager.instance().GetOpenid();
    	boolean ret = loadSharedString(AppUtils.APPCategory, sKey, "").equals(sDateString) ? true:false;
    	return ret;    	
    }
    
    /**
     * Stores the current week's Monday prefix as the value, so hasLoggedInForThisWeek turns false
     * as soon as the week changes.
     */
    public void logInForThisWeek()
    {
    	String sDateString = _getFirstDateOfThisWeek();
    	String sKey = "Login_For_This_Week_" + AuthManager.instance().GetOpenid();
    	saveSharedString(APPCategory, sKey, sDateString);
    }
    
    public void incDAUCount()
    {
    	// read the count before the date is refreshed so a stale day resets it
    	int count = getDAUCount() + 1;
    	// The day number is milliseconds since the epoch divided by 86,400,000, so days roll over
    	// at midnight UTC, not local midnight; 172,800,000 ms is day 2.
    	saveSharedString(APPCategory, "DAUDate_" + AuthManager.instance().GetOpenid(), String.valueOf((new Date().getTime()) / (24 * 3600 * 1000)));
    	saveSharedString(APPCategory, "DAU_" + AuthManager.instance().GetOpenid(), String.valueOf(count));
    }
    
    /**
     * Returns 0 when the stored day is older than today, so the count covers only the current UTC
     * day. A missing date reads as day 0, which also gives 0, and any parse failure is caught and
     * yields 0.
     */
    public int getDAUCount()
    {
        try
        {
	    	long date = Long.parseLong(loadSharedString(APPCategory, "DAUDate_" + AuthManager.instance().GetOpenid(), "0"));
	    	if(date < (new Date().getTime()) / (24 * 3600 * 1000))
	    	{
	    		return 0;
	    	}
	    	
	    	return Integer.parseInt(loadSharedString(APPCategory, "DAU_" + AuthManager.instance().GetOpenid(), "0"));
        }
        catch(Exception e)
        {
        	return 0;
        }
    }
    
    /**
     * Same day-stamped pattern as incDAUCount: the count is read before the date is rewritten, so
     * a stale day restarts it at 1.
     */
    public void incInviteRewardCount()
    {
    	int count = getInviteRewardCount() + 1;
    	saveSharedString(APPCategory, "InviteRewardDate_" + AuthManager.instance().GetOpenid(), String.valueOf((new Date().getTime()) / (24 * 3600 * 1000)));
    	saveSharedString(APPCategory, "InviteRewardCount_" + AuthManager.instance().GetOpenid(), String.valueOf(count));
    }
    
    public int getInviteRewardCount()
    {
        try
        {
	    	long date = Long.parseLong(loadSharedString(APPCategory, "InviteRewardDate_" + AuthManager.instance().GetOpenid(), "0"));
	    	if(date < (new Date().getTime()) / (24 * 3600 * 1000))
	    	{
	    		return 0;
	    	}
	    	
	    	return Integer.parseInt(loadSharedString(APPCategory, "InviteRewardCount_" + AuthManager.instance().GetOpenid(), "0"));
        }
        catch(Exception e)
        {
        	return 0;
        }
    }
    
    /**
     * Counts per pair of current user and target openid, because both ids are joined into the key
     * with no separator.
     */
    public void incSendGiftCount(String openid)
    {
    	int count = getSendGiftCount(openid) + 1;
    	saveSharedString(APPCategory, "SendGiftDate_" + AuthManager.instance().GetOpenid() + openid, String.valueOf((new Date().getTime()) / (24 * 3600 * 1000)));
    	saveSharedString(APPCategory, "SendGiftCount_" + AuthManager.instance().GetOpenid() + openid, String.valueOf(count));
    }
    
    public int getSendGiftCount(String openid)
    {
        try
        {
	    	long date = Long.parseLong(loadSharedString(APPCategory, "SendGiftDate_" + AuthManager.instance().GetOpenid() + openid, "0"));
	    	if(date < (new Date().getTime()) / (24 * 3600 * 1000))
	    	{
	    		return 0;
	    	}
	    	
	    	return Integer.parseInt(loadSharedString(APPCategory, "SendGiftCount_" + AuthManager.instance().GetOpenid() + openid, "0"));
        }
        catch(Exception e)
        {
        	return 0;
        }
    }
    
    /**
     * Same per-pair, per-day counting as the send-gift counter, kept under separate AskGift keys.
     */
    public void incAskGiftCount(String openid)
    {
    	int count = getAskGiftCount(openid) + 1;
    	saveSharedString(APPCategory, "AskGiftDate_" + AuthManager.instance().GetOpenid() + openid, String.valueOf((new Date().getTime()) / (24 * 3600 * 1000)));
    	saveSharedString(APPCategory, "AskGiftCount_" + AuthManager.instance().GetOpenid() + openid, String.valueOf(count));
    }
    
    public int getAskGiftCount(String openid)
    {
        try
        {
	    	long date = Long.parseLong(loadSharedString(APPCategory, "AskGiftDate_" + AuthManager.instance().GetOpenid() + openid, "0"));
	    	if(date < (new Date().getTime()) / (24 * 3600 * 1000))
	    	{
	    		return 0;
	    	}
	    	
	    	return Integer.parseInt(loadSharedString(APPCategory, "AskGiftCount_" + AuthManager.instance().GetOpenid() + openid, "0"));
        }
        catch(Exception e)
        {
        	return 0;
        }
    }
    
    /**
     * Two uppercase hex digits per byte, so a 16-byte MD5 digest becomes 32 characters; an empty
     * array gives an empty string.
     */
    public  static String byteArrayToHexString(byte[] bytearray)
    {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytearray.length; i++) 
        {
            byteToHexString(bytearray[i], stringBuffer);
        }
        return stringBuffer.toString();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns uppercase hex. If MD5
     * is unavailable, the input text is returned unchanged.
     */
    public static String getMd5(String origin) {
        String resultString = new String(origin);
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if(md != null) {
            resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
        }
        return resultString;
    }
    
    /**
     * Shared digest for file hashing, created once when the class loads; it stays null if MD5 is
     * unavailable.
     */
    protected static MessageDigest messagedigest = null;    
    static{    
        try {    
            messagedigest = MessageDigest.getInstance("MD5");    
        }     
        catch (NoSuchAlgorithmException e) 
        {    
            Log.e("AppUtils","MD5FileUtil messagedigest初始化失败", e);    
        }    
    }    
    
    /**
     * Maps the whole file read-only and feeds it to the shared digest, and digest() then resets it
     * for the next call. An IOException, for example a missing file, gives an empty string.
     */
    public static String getFileMD5String(File file)
    {
    	String s = "";
    	try
        {
	    	FileInputStream in = new FileInputStream(file);
	    	FileChannel ch = in.getChannel();   
	        MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());    
	        messagedigest.update(byteBuffer);    
	        in.close();
	        ch.close();
	        s =  byteArrayToHexString(messagedigest.digest());
    	}
        catch (IOException e)
        {
        }
        
        return s;
    }
    
    public static void deletePath(final String path)
    {
    	deleteFile(new File(path));
    }
    /**
     * Deletes files recursively, but it calls delete only on files, so directories are emptied and
     * left in place.
     */
    public static void deleteFile(File file)
    {
		if(file.exists())
		{
		    if(file.isFile())
		    {
		    	file.delete();
		    }
		    else if(file.isDirectory())
		    { 
		        //如果它是一个目录
		        File files[] = file.listFiles();
		        //声明目录下所有的文件 files[];
		        for(int i =0; i< files.length; i++)
		        {//遍历目录下所有的文件
		        	deleteFile(files[i]);	                
		        }//删除子目录所有的文件
		    }
		}
    }
    /**
     * Removes any existing file at the target, then renames the source onto it. The results of
     * both calls are ignored, and nothing happens when the source does not exist.
     */
    public static void moveFileTo(String path, final String to)
    {
    	File file = new File(path);
    	if(file.exists())
	    {
    		File fileTo = new File(to);
    		if(fileTo.exists())
    		{
    			fileTo.delete();
    		}
    		
	    	file.renameTo(new File(to));
	   }
    }
    /**
     * Each preference helper opens the named file in MODE_PRIVATE and falls back to false or the
     * given default before init.
     */
    public boolean hasSharedKey(String category, String key)
    {
		if (mRootActivity != null)
		{
		    final SharedPreferences data = mRootActivity.getSharedPreferences(category, Context.MODE_PRIVATE);
		    return data.contains(key);
		}
		
		return false;
    }
    
    public boolean saveSharedString(String category, String key, String value)
    {
		if (mRootActivity != null)
		{
		    final SharedPreferences data = mRootActivity.getSharedPreferences(category, Context.MODE_PRIVATE);  
		    SharedPreferences.Editor editor = data.edit();
		    editor.putString(key, value);
		    // commit writes synchronously and its result is returned, so callers can tell whether
		    // the write was stored.
		    return editor.commit();
		}
		
		return false;
    }
    
    public String loadSharedString(final String category, final String key, final String defaultString)
    {
		if (mRootActivity != null)
		{
		    final SharedPreferences data = mRootActivity.getSharedPreferences(category, Context.MODE_PRIVATE); 
		    return data.getString(key, defaultString);
		}
		
		return defaultString;
    }
    
    public void saveSharedInteger(final String category, final String key, final int value)
    {
		if (mRootActivity != null)
		{
		    final SharedPreferences data = mRootActivity.getSharedPreferences(category, Context.MODE_PRIVATE);  
		    SharedPreferences.Editor editor = data.edit();
		    editor.putInt(key, value);
		    // Unlike saveSharedString, the commit result is dropped here.
		    editor.commit();
		}
    }
    
    public int loadSharedInteger(final String category, final String key, final int defvalue)
    {
		if (mRootActivity != null)
		{
		    final SharedPreferences data = mRootActivity.getSharedPreferences(category, Context.MODE_PRIVATE); 
		    return data.getInt(key, defvalue);
		}
		
		return defvalue;
    }
    
    /**
     * The Boolean is never null: it is false before init and when there is no connected active
     * network.
     */
    public Boolean isNetworkReachabel()
    {
    	Boolean is = false;
    	if (mRootActivity != null)
		{
    		final ConnectivityManager connMgr = (ConnectivityManager) mRootActivity.getSystemService(Context.CONNECTIVITY_SERVICE);   
    		final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();  
    		if (activeInfo == null || !activeInfo.isConnected())  
    		{  
    			is = false;   
    		}  
    		else
    		{  
    			is = true;   
    		}  
		}
		
		return is;
    
    }
    
    /**
     * True only when the active network is connected and its type is Wi-Fi.
     */
    public Boolean isUsingWifi()
    {
    	Boolean is = false;
    	if (mRootActivity != null)
		{ 
    		final ConnectivityManager connMgr = (ConnectivityManager) mRootActivity.getSystemService(Context.CONNECTIVITY_SERVICE);   
    		final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();  
    		if (activeInfo != null && activeInfo.isConnected() && ConnectivityManager.TYPE_WIFI == activeInfo.getType())
    		{
    			is = true; 
    		}
    		else
    		{
    			is = false;  
    		}
		}
		
		return is;
    }
    
    /**
     * Tri-state cache: 0 unknown, 1 debuggable, 2 not. It stays 0 after a failed lookup, including
     * before init where the NullPointerException is caught, so isDebug returns false and the next
     * call retries.
     */
    static int s_debug = 0;
    public boolean isDebug()
    {
    	if (s_debug == 0)
    	{
    		try
    		{
    			final PackageManager mgr = mRootActivity.getPackageManager();
	            final ApplicationInfo info = mgr.getApplicationInfo(mRootActivity.getPackageName(),  0);
	            s_debug = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE)) ?  1 : 2;
    		}
    		catch (Exception e)
    		{
    		}
    	}
    	
		return s_debug == 1 ? true:false;
    }
    
    public boolean needEncryptNetworkConnection()
    {
    	if (isDebug())
    	{
    		return true;
    	}
    	else
    	{
    		return true;
    	}
    }
   
    /**
     * Returns null before init or when the Wi-Fi info has no address. On debuggable builds, a
     * fixed string replaces a null address.
     */
    public String getMacAddress() 
    {  
    	String sMac = null;
    	if (mRootActivity != null)
    	{
	    	final WifiManager wifi= (WifiManager)mRootActivity.getSystemService(Context.WIFI_SERVICE);
	    
	    	final WifiInfo info = wifi.getConnectionInfo();  
	    	sMac =  info.getMacAddress();
	    	if (sMac != null)
	    	{
	    		Log.d("didmac", sMac);
	    	}
	    	
	    	if (isDebug() && sMac == null)
	    	{
	    		sMac = "[[UIDevicecurrentDevice]uniqueGlobalDeviceId";
	    	}
    	}
    	
    	return sMac;
    }
    
    /**
     * Reads the system ANDROID_ID setting; empty before init.
     */
    public String getAndroidId()
    {
    	return mRootActivity != null ? Settings.Secure.getString(mRootActivity.getContentResolver(),   
                Settings.Secure.ANDROID_ID):"";
    }
    
    public String getDiviceUserName()
    {
    	return "";
    }
    
    public String getDiviceName()
    {
    	String sNameString = android.os.Build.MODEL;
    	return sNameString;
    }
        
    private static String s_appVersion = null;
    public String getAppVersion()
    {
    	if (s_appVersion == null && mRootActivity != null)
    	{
    		try
    		{
    			s_appVersion = mRootActivity.getPackageManager().getPackageInfo(mRootActivity.getPackageName(),0).versionName;
    		}
    		catch (Exception e)
    		{
    			s_appVersion = null;
    		}
    	}
    	
    	return s_appVersion == null ? "1.0.0.0" : s_appVersion;
    }
    
    /**
     * Scans every installed package for a case-insensitive match with a fixed package name,
     * stopping at the first hit.
     */
    public static boolean hasQZoneAPP(Context c) 
    {  
    	boolean ret = false;
    	final List<PackageInfo> packs = c.getPackageManager().getInstalledPackages(0);  
    	final String qzone = "com.qzone";
	    for (final PackageInfo iter: packs)
	    {
	        if(qzone.equalsIgnoreCase(iter.packageName))
	        {  
	        	ret = true;  
	            break;
	        }   
	    }
	    
        return ret;  
    }  
    
    private static String s_channelString = null;
    public String getChannelString()
    {
    	if (s_channelString == null)
    	{
	        final String[] codes= getAppVersion().split("\\.");   
	        if(4 == codes.length)
	        {
	        	s_channelString = codes[2];
	        }
    	}
        return s_channelString == null ? "0": s_channelString;
    }
    
    public String getAppDisplayName()
    {
    	return mRootActivity != null ? mRootActivity.getString(R.string.app_name):"";
    }
    
    /**
     * Sorts the running processes by name in place and returns them as a Lua table constructor,
     * for example {"a","b",}. Lua accepts the trailing comma.
     */
    public String getRunningProgresses()
    {
	    if (mRootActivity != null)
				{
	      final ActivityManager amActivityManager = (ActivityManager) mRootActivity.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningAppProcessInfo> infos = amActivityManager.getRunningAppProcesses(); 
        Collections.sort(infos, new Comparator<ActivityManager.RunningAppProcessInfo>()
        {
            @Override
            public int compare(ActivityManager.RunningAppProcessInfo arg0,
        	      ActivityManager.RunningAppProcessInfo arg1) 
            {
               return arg0.processName.compareTo(arg1.processName);
            }
         }); 
        String lua = "{";
        for (final ActivityManager.RunningAppProcessInfo info : infos)
        {
        	lua += "\"" + info.processName + "\",";
        }
        lua += "}";
        return lua;
		}
		
		return "";
    }
    
    /**
     * Formats the current time with a caller-supplied SimpleDateFormat pattern in the default
     * locale.
     */
    public static String getTimeString(String formatString)
    {
    	final SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.getDefault());
    	return sdf.format(new Date());
    }
    
    /**
     * Parses the legacy string SDK field; returns 0 if it is not a number.
     */
    public int getAndroidSDKVersion()     
    {     
    	int version = 0;     
   
    	try 
    	{     
    		version = Integer.valueOf(android.os.Build.VERSION.SDK);     
    	} 
    	catch (NumberFormatException e) 
    	{   
    	}     
   
    	return version;     
    }    
    
    /**
     * Builds a new DecimalFormat on each call; the ",###" pattern used above rounds to a whole
     * number with grouping from the default locale.
     */
    public static String formatNumber(String pattern, double value )
    {
	  	final DecimalFormat myFormatter = new DecimalFormat(pattern);
	  	final String output = myFormatter.format(value);
	  	return output;
    }
    
    /**
     * Set by init; the getters return 0 until then.
     */
    private double mScale;
    private double mXOffset;
    private final String login_for_this_week = "Login_For_This_Week_";
    private final String question_pack_choice = "question_pack_choice_";
    /**
     * Root activity from init; it is null before then, which is what the null checks above guard
     * against.
     */
    private Activity mRootActivity = null;
	private int mWidth = 0;
	private int mHeight = 0;
}
