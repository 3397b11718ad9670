/*
 * Runs file uploads on background threads and relays each upload's progress and outcome to the
 * thread that created this object. Upload registers the caller's listener in mList, wraps it, and
 * passes the wrapper and a cancel query to DoUpload, which runs the storage upload on the pool. A
 * listener counts as live while it is in mList. The wrapper forwards callbacks only while the
 * caller's listener is live, and the cancel query reports true once it is gone.
 */
package com.ixronia.Challenger.Controller;

import android.os.Handler;

import com.ixronia.Challenger.storage.DTWException;
import com.ixronia.Challenger.storage.DTWStorageAPI;
import com.ixronia.Challenger.type.IUploadFileHander;
import com.ixronia.Challenger.type.IUploadStateQuery;
import com.ixronia.Challenger.type.IUploadUIListener;
import com.ixronia.Challenger.util.JSONUtil;
import com.ixronia.Challenger.util.TipManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUploadFileHander implements IUploadFileHander {
	/**
	 * Every access is synchronized on the list. ArrayList keeps duplicates and remove drops one
	 * entry, so a listener passed to two uploads stays live until both end.
	 */
	ArrayList<IUploadUIListener> mList = new ArrayList<IUploadUIListener>();
	private ExecutorService executorService = null; 
	/**
	 * Created with no Looper argument, so it posts to the thread that constructs this object, and
	 * every caller callback runs there.
	 */
	private final Handler mHandler = new Handler();
	
	private void DoUpload(final String url, final String token, 
			final String action, final String ftoken, final String path, final IUploadUIListener uiIUploadUIListener, final IUploadStateQuery uploadStateQuery)
	{
        executorService.submit(new Runnable() {
        	public void run() {
        		DTWStorageAPI api = new DTWStorageAPI();

        		try {
					api.upload(url, token, action, ftoken, path, uploadStateQuery,
							uiIUploadUIListener);
				} catch (DTWException e) {
					// The exception goes through the wrapper, so it shows the tip and ends the
					// upload like a reported error.
					uiIUploadUIListener.OnError(e.getMessage());
				}
        	}
        });
	}
	public IUploadUIListener Upload(final String url, final String token, 
			final String action, final String ftoken, final String path, final IUploadUIListener iUploadUIListener) {
		if (executorService == null) {
            // Created on the first upload; with five threads, a sixth upload running at once waits
            // in the pool's queue until one finishes.
            executorService = Executors.newFixedThreadPool(5);      
        }
		synchronized (mList) { mList.add(iUploadUIListener); }
		// Wraps the caller's listener so callbacks run on the handler's thread and stop once cancelled
		final IUploadUIListener uiIUploadUIListener = new IUploadUIListener() {
			private void _remove() {
				synchronized (mList) { mList.remove(iUploadUIListener); }
			}
			private boolean _isRemove() {
				synchronized (mList) { return mList.indexOf(iUploadUIListener) < 0; }
			}
			public void OnUpload(final int nState, final long lSize) {
				if (!_isRemove())
					mHandler.post(new Runnable() {
						public void run() {
		        			iUploadUIListener.OnUpload(nState, lSize);
						}
		        	});
			}
			public void OnError(final String arg) {
				if (!_isRemove()) {
					mHandler.post(new Runnable() {
						public void run() {
							TipManager.instance().Show("upload error:" + arg);
		        			iUploadUIListener.OnError(arg);
						}
		        	});
					// Error, completion and cancel each remove the listener, so only the first of
					// them reaches the caller.
					_remove();
				}
			}
			public void OnComplete(final String arg) {
				if (!_isRemove()) {
					mHandler.post(new Runnable() {
						public void run() {
		        			JSONObject jsn = null;
							try {
								jsn = new JSONObject(arg);
							} catch(JSONException jsone) {
							}
							String code = "0";
							if (jsn != null) {
								code = JSONUtil.GetJSONString(jsn, "c");
							}
							// Only a reply whose "c" is "1" counts as success. For example
							// {"c":"1","d":{"fid":"42"}} delivers "42", while unparsable text
							// leaves code at "0" and takes the error branch.
							if (code.equals("1")) {
								JSONObject jsnData = JSONUtil.GetJSONObject(jsn, "d");
								iUploadUIListener.OnComplete(JSONUtil.GetJSONString(jsnData, "fid"));
							} else {
								TipManager.instance().Show("upload error:" + arg);
		        				iUploadUIListener.OnError(arg);
       						}
						}
		        	});
					// Removal happens at once on the calling thread, before the posted runnable
					// runs, so later callbacks from the same upload are dropped.
					_remove();
				}
			}
			public void OnCancel() {
				if (!_isRemove()) {
					mHandler.post(new Runnable() {
						public void run() {
		        			iUploadUIListener.OnCancel();
						}
		        	});
					_remove();
				}
			}
			public void SetTotal(final long lTotal) {
				if (!_isRemove()) {
					mHandler.post(new Runnable() {
						public void run() {
				        	iUploadUIListener.SetTotal(lTotal);
						}
		        	});
				}
			}
		};
		DoUpload(url, token, 
				action, ftoken, path, uiIUploadUIListener, new IUploadStateQuery() {
            public boolean IsCancel() {
            	synchronized (mList) { return mList.indexOf(iUploadUIListener) < 0; }
            }
        });
		return iUploadUIListener;
	} 
	/**
	 * Given the wrapper returned by Upload, OnCancel removes the caller's listener, which makes
	 * IsCancel true for the running upload; the remove below then finds nothing.
	 */
	public void CancelUpload(IUploadUIListener iUploadUIListener) {
		iUploadUIListener.OnCancel();
		synchronized (mList) { mList.remove(iUploadUIListener); }
	}
}
