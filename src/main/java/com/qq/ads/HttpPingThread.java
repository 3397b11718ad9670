/*
 * Sends a single HTTP request on its own thread and discards the response, for reporting pings.
 * The one-argument constructor follows redirects, while the two-argument form, whose byte value is
 * ignored, does not. Any failure, including a null url, is swallowed, and the connection is always
 * disconnected.
 */
package com.qq.ads;

import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpPingThread extends Thread {
	private boolean followRedirects;
	private String url;

	public HttpPingThread() {
	}

	/**
	 * 进行网络请求
	 * 
	 * @param url
	 *            请求地址
	 */
	public HttpPingThread(String url) {
		this.url = url;
		followRedirects = true;
	}

	/**
	 * 进行网络请求不执行重定向
	 */

	public HttpPingThread(String url, byte noFollow) {
		this.url = url;
		followRedirects = false;
	}

	@Override
	public final void run() {
		super.run();
		HttpURLConnection urlConnection = null;
		try {
			URL url2 = new URL(url);
			urlConnection = (HttpURLConnection) url2.openConnection();
			urlConnection.setInstanceFollowRedirects(followRedirects);
			urlConnection.connect();
			// Reading the response code makes the request complete; the body is never read.
			urlConnection.getResponseCode();
		} catch (Exception e) {
			e.getLocalizedMessage();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
}
