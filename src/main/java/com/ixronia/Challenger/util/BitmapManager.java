/*
 * Loads images by URL for views. A lookup goes from URL to local file path (mPathCache) and then
 * to a soft-referenced decoded bitmap (mBitmapCache). On a miss, requestBitmap registers a
 * listener and, once per URL in flight, runs a download on a five-thread pool. The worker saves
 * the file to external storage or the app files folder, decodes it and posts the result to the
 * static mHandler, which fills both caches on its own thread, calls the URL's listeners and clears
 * the in-flight mark. The setImage helpers show a cached or default bitmap at once and replace it
 * when the download completes.
 */
package com.ixronia.Challenger.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.Challenger.type.BitmapInfo;
import com.ixronia.Challenger.type.IRequstImageListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum BitmapManager {
    INSTANCE;

    /**
     * Shown on misses by setImageAndRequest and the adapter variant; it is null until
     * setDefaultBitmap runs.
     */
    private Bitmap                                  mDefaultBitmap;
    /**
     * Maps a URL to its local file path; only mHandler fills it, after a decode succeeds, so
     * failed URLs are requested again.
     */
    private final Map<String, String>               mPathCache      = new HashMap<String, String>();
    /**
     * Maps a path to its decoded bitmap; soft references may be cleared under memory pressure,
     * which forces a fresh decode.
     */
    private final Map<String, SoftReference<Bitmap>> mBitmapCache    = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * At most five downloads run at once; the rest wait in the queue.
     */
    private final ExecutorService                   mThreadPool     = Executors.newFixedThreadPool(5);
    /**
     * Maps a URL to its pending listeners; the weak keys let an entry vanish once nothing else
     * strongly holds that URL string.
     */
    private Map<String, ArrayList<RequestInfo> > 	mImageRequests  = Collections.synchronizedMap(new WeakHashMap<String, ArrayList<RequestInfo> >());
    /**
     * URLs with a task queued or running; requestBitmap adds them and mHandler removes them.
     */
    private ArrayList<String>                       mDonwloadingUrls = new ArrayList<String>();

    private class RequestInfo {
        /**
         * listenOnce entries are dropped after their first callback; the others also hear later
         * completions.
         */
        public RequestInfo(IRequstImageListener lsn, boolean once) {
            listener = lsn;
            listenOnce = once;
        }
        public IRequstImageListener listener;
        public boolean listenOnce;
    }

    public void ClearCache(){
    	// Deletes on a new thread; the memory caches are untouched, so mPathCache may still map
    	// URLs to deleted files.
    	new Thread(new Runnable() {
       	 
            // Deletes only the plain files directly inside the folder
            private void _DeleteFolder(final String Folder){
               	// Failures, including listFiles returning null, are swallowed and end the cleanup
               	// of that folder.
               	try{
               		File f = new File(Folder);
               		if (f.isDirectory()){
               			File[] fs = f.listFiles();
               			for (File file : fs){
               				if (!file.isDirectory())
               					file.delete();
               			}
               		}
               	}catch(Exception e){
               		
               	}
               }

               @Override
              public void run() {
                   String sd_path = AppUtils.instance().getSDCardPath();
                   if (!sd_path.equals("")){
                       String sd_folder = sd_path + "/" + AppUtils.instance().getPackageName() + "/image" ;
                       _DeleteFolder(sd_folder);
                   }
                   String strFolder = AppUtils.instance().getAppFilesPath() + "/image";
                   _DeleteFolder(strFolder);
               }
           }).start();
    }
    public void setDefaultBitmap(Bitmap bmp) {
        mDefaultBitmap = bmp;
    }

    public Bitmap getDefaultBitmap() {
        return mDefaultBitmap;
    }

    public Bitmap getBitmapFromUrl(String url) {
        // Only URLs recorded in mPathCache map to a file; any other URL passes on a null path.
        String path = null;
        if (url != null)
            path = mPathCache.get(url);
        return getBitmapFromPath(path);
    }

    private Bitmap getBitmapFromCache(String path) {
        Bitmap bm = null;
        if (path != null){
	        SoftReference<Bitmap> ref = mBitmapCache.get(path);
	        if (ref != null) {
	            bm = ref.get();
	        }
        }
        return bm;
    }

    public Bitmap getBitmapFromPath(String path) {
        Bitmap bm = getBitmapFromCache(path);
        if (bm == null) {
            // On a miss or a reclaimed reference, decodes from disk and caches the result only if
            // the decode succeeded.
            bm = BitmapUtil.decodeBitmap_preview_new(path);
            if (bm != null){
	            mBitmapCache.put(path, new SoftReference<Bitmap>(bm));
            }
        }
        return bm;
    }

    public void requestBitmap(String url, IRequstImageListener listener, boolean once) {
        if (url == null || listener == null)
            return;

        // The listener is appended even when a download for this URL is already running.
        ArrayList<RequestInfo> array = mImageRequests.get(url);
        if (array == null) {
            ArrayList<RequestInfo> a = new ArrayList<RequestInfo>();
            mImageRequests.put(url, a);
            array = mImageRequests.get(url);
        }
        array.add(new RequestInfo(listener, once));

        // Only the first request for a URL in flight starts a task; later requests share its
        // completion.
        if (!mDonwloadingUrls.contains(url))
        {
            mDonwloadingUrls.add(url);
            mThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    BitmapInfo info = new BitmapInfo();
                    // Gives the external path if that download succeeded, and otherwise the
                    // internal path, which may hold no valid file.
                    info.path = downloadBitmap(url);
                    info.bmp  = BitmapUtil.decodeBitmap_preview_new(info.path);
                    // An undecodable file is deleted so the next request downloads again instead
                    // of letting _downloadBitmap reuse it.
                    if (info.bmp == null && info.path != null){
                        try {
                            FileUtil.DeleteFile(new File(info.path));
                        }
                        catch (Exception e) {
                        }
                    }
                    info.url = url;

                    // Moves the result to mHandler's thread, where the caches and listeners are
                    // updated.
                    Message message = Message.obtain();
                    message.obj = info;
                    Log.d(null, "Item downloaded: " + url);
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Bound to the Looper of the thread that initializes this enum, so that thread must have one.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
            BitmapInfo info = (BitmapInfo) msg.obj;
            
            if (info != null) {      	
                if (info.bmp == null)
                    info.bmp = INSTANCE.getBitmapFromPath(info.path);
                // Only a usable bitmap links the URL to its path for getBitmapFromUrl.
                if (info.bmp != null) {
                    INSTANCE.mPathCache.put(info.url, info.path);
                    INSTANCE.mBitmapCache.put(info.path, new SoftReference<Bitmap>(info.bmp));
                }
                
                ArrayList<RequestInfo> a = INSTANCE.mImageRequests.get(info.url);
                if (a != null) {
                    int n = a.size();
                    // Walks backwards so that removing a one-shot entry skips nothing; each
                    // listener is called, with null when loading failed.
                    for (int i = n-1; i >= 0; i--) {
                        RequestInfo r = a.get(i);
                        r.listener.Docomplete(info.url, info.bmp);
                        if (r.listenOnce) {
                            a.remove(i);
                        }
                    }
                }
            }
          
            // Clears the in-flight mark so that a later request downloads anew.
            INSTANCE.mDonwloadingUrls.remove(info.url);
        }
    };

    public void unrequestBitmap(String url, IRequstImageListener listener) {
        // Removes every registration of this listener for the URL; a running download is not
        // cancelled.
        ArrayList<RequestInfo> array = mImageRequests.get(url);
        if (array != null) {
            for (int i = array.size() - 1; i >= 0; i--) {
                if (array.get(i).listener.equals(listener))
                    array.remove(i);
            }
        }
    }
    
    public void setImageAndRequestNormalSize(final ImageView view, String url) {
    	// The suffixed string is both the cache key and the download address, so each suffix is
    	// cached separately.
    	setImageAndRequest(view, url+"/50");
    }
    public void setImageAndRequestLargeSize(final ImageView view, String url) {     	
    	setImageAndRequest(view, url+"/100");
    }
    public void setImageAndRequest(final ImageView view, final String url) {    
        
        if (view == null)
            return;
        
        Bitmap bm = getBitmapFromUrl(url);
        boolean isDefaultImage = false;
        // A cached file whose MD5 is in Constant.DEFAULT_QQIMAGE_MD5 counts as a placeholder: it
        // is still shown but requested again, and _downloadBitmap re-fetches such files.
        if (url != null)
        {
	        String path = mPathCache.get(url);
        	if (path!=null && Constant.DEFAULT_QQIMAGE_MD5.contains(AppUtils.getFileMD5String(new File(path))))
        			isDefaultImage = true;
        }

        // On a miss the default bitmap is shown now, and the one-shot listener replaces it if the
        // download succeeds.
        if (bm == null  || isDefaultImage)
        {
            if (bm == null)
                bm = getDefaultBitmap();
            requestBitmap(url, new IRequstImageListener(){
         
                @Override
                public void Docomplete(String aUrl, Bitmap bmp) {
                    if (aUrl.equals(url) && bmp != null) 
                    {
                    	try 
                    	{
                    		view.setImageBitmap(bmp);
                    	}
                    	catch (Exception e)
                    	{
                    	}
                    }
                }}, true);
        }
        
        try
        {
        	view.setImageBitmap(bm);
        }
        catch (Exception e)
        {
        }
    }
    /**
     * Like setImageAndRequest, but on a miss the view keeps whatever it showed until the download
     * succeeds.
     */
    public void setImageAndRequestWithoutDefaultImage(final ImageView view, final String url) {
        
        if (view == null)
            return;
        
        Bitmap bm = getBitmapFromUrl(url);
        boolean isDefaultImage = false;
        if (url != null)
        {
        	String path = mPathCache.get(url);
	        	if (path!=null && Constant.DEFAULT_QQIMAGE_MD5.contains(AppUtils.getFileMD5String(new File(path))))
	        			isDefaultImage = true;
        }

        if (bm == null  || isDefaultImage)
        {
        	requestBitmap(url, new IRequstImageListener(){

            @Override
            public void Docomplete(String aUrl, Bitmap bmp) {
                if (aUrl.equals(url) && bmp != null) view.setImageBitmap(bmp);
                }}, true);
        }
        else
        	view.setImageBitmap(bm);
    }
    public void setImageAndRequestInAdapterNormalSize(final BaseAdapter adapter, final ImageView iv, final String url){
    		setImageAndRequestInAdapter(adapter, iv, url+"/50", true);
    }
    public void setImageAndRequestInAdapterLargeSize(final BaseAdapter adapter, final ImageView iv, final String url){
    		setImageAndRequestInAdapter(adapter, iv, url+"/100", true);
    }
    /**
     * On completion the listener never touches iv; it calls adapter.notifyDataSetChanged so the
     * rows are rebound and a repeat call finds the bitmap cached.
     */
    public void setImageAndRequestInAdapter(final BaseAdapter adapter, final ImageView iv, final String url, final boolean needDefaultImage) {    
        Bitmap bitmap = getBitmapFromUrl(url);
        boolean isDefaultImage = false;
        if (url != null)
        {
	        String path = mPathCache.get(url);
	        	if (path!=null && Constant.DEFAULT_QQIMAGE_MD5.contains(AppUtils.getFileMD5String(new File(path))))
	        			isDefaultImage = true;
        }

        // No refresh follows a placeholder re-download; otherwise a file that matched a default
        // checksum again would refresh, rebind and request in a loop.
        boolean needUpdate = true;
	            
        if (isDefaultImage)
            needUpdate = false;
        final boolean notifyOnLoad = needUpdate;
	             
        if (bitmap == null || isDefaultImage)
        {
            // With needDefaultImage false, a miss leaves bitmap null and the view is cleared
            // below.
            if (needDefaultImage && bitmap == null)
                bitmap = getDefaultBitmap();
            requestBitmap(url, new IRequstImageListener(){
         
                @Override
                public void Docomplete(String aUrl, Bitmap bmp) {
                    if (aUrl.equals(url) && bmp != null  && notifyOnLoad)
                    {
               			try {
               				if(adapter != null)
               					adapter.notifyDataSetChanged();
               			} catch (Exception e) {
               				
               			}
                    }
                }} , true);
        }
        try {
            if (iv != null)
            {
                if (bitmap != null)
                    iv.setImageBitmap(bitmap);
                else
                	iv.setImageBitmap(null);
            }
        } catch (Exception e) {
        	
        }
    }

    
    private String _MakePath(String sdFolder, String url) {
        // Names the file by the URL's hashCode, which may be negative, giving for example
        // "-12345.jpg".
        return sdFolder + "/" + String.valueOf(url.hashCode()) + ".jpg";
    }
   
    private String _downloadBitmap(String url, String strFolder, String strPath) {
    	Boolean fExist;
    	Boolean bdownloaded = true;

        fExist = FileUtil.FileExists(strPath);
        // Downloads only if the file is missing or matches a default checksum; otherwise the
        // existing file is reused without network access.
        if (!fExist || Constant.DEFAULT_QQIMAGE_MD5.contains(AppUtils.getFileMD5String(new File(strPath))))
        {
	        ConnectionUtil c = new ConnectionUtil();
	        File f = new File(strFolder);
	        if (!f.isDirectory())
	        	f.mkdirs();
	        Boolean fOK = c.download(url, strPath);
	        if (!fOK)
	            bdownloaded = false;
        }
  
        // Null only when an attempted download failed.
        if (!bdownloaded)
            strPath = null;
        return strPath;
    }
   
    private String downloadBitmap(String url) {
        String sd_path = AppUtils.instance().getSDCardPath();
        String strPath;
        // External storage is tried when a card path is known and the medium is not reported
        // removed; a failure there falls back to the app files folder.
        if (!(sd_path.equals("") || Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))) {
            String sd_folder = sd_path + "/" + AppUtils.instance().getPackageName() + "/image" ;
            strPath = _MakePath(sd_folder, url);
            if (_downloadBitmap(url, sd_folder, strPath) != null) {
                return strPath;
            }
        }
        
        String strFolder = AppUtils.instance().getAppFilesPath() + "/image";
        strPath = _MakePath(strFolder, url);
        // The fallback result is not checked; the worker's decode decides whether it succeeded.
        _downloadBitmap(url, strFolder, strPath);
        return strPath;
    }
    
}
