/*
 * Sends HTTP GET requests through a lazily built Apache HttpClient and returns the response body
 * as a string. httpget builds the query with encodeUrl, runs the request on the shared client from
 * getHttpClient, reads a 200 body through read and getBytesByStream, optionally XOR-decodes it
 * with AppUtils, and retries failed attempts. The single client field is reused by every request
 * until Cancel shuts it down, after which the next getHttpClient call builds a new one.
 */
package com.ixronia.Challenger.util;

import android.os.Bundle;
import android.util.Log;

import com.ixronia.Challenger.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientManage {

	/**
	 * Read chunk size in copy, and buffer size of both buffered streams in getBytesByStream.
	 */
	private static final int IO_BUFFER_SIZE = 1024;
	private DefaultHttpClient httpClient = null;
	/**
	 * Internal failure markers; httpget replaces any of these three with an empty string and
	 * retries, so callers never receive them.
	 */
	private final String Balloon_NoResponse	= "Balloon_NoResponse";	//无反应
	private final String Balloon_IOException	= "Balloon_IOException";		//出错
	private final String Balloon_SocketTimeoutException	= "Balloon_SocketTimeoutException";	//超时

	
	public HttpClientManage() {
	}

	/**
	 * Built on first use with a 30 s socket read timeout and a 15 s connect timeout, then returned
	 * unchanged until Cancel clears it.
	 */
	public HttpClient getHttpClient() {
		if (httpClient == null) {

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			httpClient = new DefaultHttpClient(httpParameters); // 创建一个浏览器实例
		}

		return httpClient;
	}

	public void Cancel() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			// Nulling the field makes the next getHttpClient call create a new client instead of
			// reusing the shut-down one.
			httpClient = null;
		}
	}

	private  void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Joins URL-encoded key=value pairs with & in the Bundle's key order and adds no leading ?, so
	 * the base URL given to httpget must already end with its separator. A null Bundle gives an
	 * empty string; {name: "a b"} gives name=a+b.
	 */
	public String encodeUrl(Bundle parameters) { // url参数处理
		if (parameters == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		boolean first = true;

		for (String key : parameters.keySet()) {
			if (first)
				first = false;
			else
				sb.append("&");

			String sValue = parameters.getString(key);
			// Missing or non-string values are sent as the literal text undefine rather than
			// dropped.
			if(sValue == null)
				sValue = "undefine";

			sb.append(URLEncoder.encode(key) + "="
					+ URLEncoder.encode(sValue));
		}

		return sb.toString();
	}

	private String getBytesByStream(InputStream inputStream) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		String data = null;
		try {
			try {
				in = new BufferedInputStream(inputStream, IO_BUFFER_SIZE);
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
				copy(in, out);
				out.flush();
				// Bytes are decoded with the platform default charset.
				data = dataStream.toString();
				return data;
			} finally {
				inputStream.close();
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
		} catch (final IOException e) {
			// Any read or close failure reaches httpget as a plain IOException, which it maps to
			// Balloon_IOException.
			throw new IOException();
		}
	}


	private  String read(InputStream in) throws IOException {

		return getBytesByStream(in);
	}

	/**
	 * Allows retryTimes + 1 attempts: each failed attempt bumps nFailCount and the loop stops once
	 * it exceeds retryTimes, so retryTimes = 2 gives three attempts and three failures return an
	 * empty string. IOExceptions from execute other than the caught socket types propagate out.
	 */
	public  String httpget(String url,Bundle dataparams,Boolean keepalive,int timeout,String funkey2,int retryTimes,String xorKey) throws IOException{
		int nFailCount = 0;
		String result = "";
		String param = encodeUrl(dataparams);
		String urlWithParam = url + param;
		Log.i("HttpRequest", ("GET URL: " + urlWithParam));
		do
		{
			HttpGet httpRequest = new HttpGet(urlWithParam); // 创建HttpGet对象

			int responsecode = 0;
			// Every attempt starts as a failure, so a status other than 200, 304, 409 or 410 (for
			// example 404) keeps this marker and is retried.
			result = Balloon_NoResponse;
			HttpResponse httpResponse = null;
			try {
				// If execute throws, responsecode stays 0, no status branch runs, and the timeout
				// marker triggers a retry.
				httpResponse = getHttpClient().execute(httpRequest);
				responsecode = httpResponse.getStatusLine().getStatusCode();
			} catch (UnknownHostException e) {
				result  = Balloon_SocketTimeoutException;
		        e.printStackTrace();	
			} catch (SocketException e) {
				result  = Balloon_SocketTimeoutException;
		        e.printStackTrace();		
			} catch (EOFException e) {
				result  = Balloon_SocketTimeoutException;
		        e.printStackTrace();				        
			} catch (SocketTimeoutException e) {
				result  = Balloon_SocketTimeoutException;
		        e.printStackTrace();	    		    	
			} catch (AssertionError ae) {
				result  = Balloon_SocketTimeoutException;
		        ae.printStackTrace();	    		    				    
			}

			if (responsecode == HttpStatus.SC_OK) {
				try {
					result = read(httpResponse.getEntity()
							.getContent()); // 取出响应字符串
					
					if(xorKey.length() > 0)
					   result = AppUtils.xorString(result, xorKey);

				} catch (UnknownHostException e) {
					result  = Balloon_SocketTimeoutException;
			        e.printStackTrace();		    		    				

				} catch (SocketTimeoutException e) {
					result  = Balloon_SocketTimeoutException;
			        e.printStackTrace();		    		    		    	
				} catch (SocketException e) {
					result  = Balloon_SocketTimeoutException;
			        e.printStackTrace();	    		    		    				
				} catch (IOException e) {
					Log.i("HttpRequest open over", "IOException");
					result  = Balloon_IOException;
			        e.printStackTrace();	    		    				
				}

				if (result.length() > 0) {
					Log.i("HttpRequest openUrl", result);
				} else {
					Log.i("HttpRequest openUrl", "response.length=0");
				}

			} else if (responsecode == HttpStatus.SC_NOT_MODIFIED) {
				// 304 becomes a synthetic JSON reply with funkey2 inserted unquoted: funkey2 =
				// "17" gives {"c":2,"tid":17}; 409 and 410 below use c = 5.
				result = String.format("{\"c\":2,\"tid\":%s}",funkey2);
			} else if (responsecode == HttpStatus.SC_GONE || responsecode == HttpStatus.SC_CONFLICT) {
				result = String.format("{\"c\":5,\"tid\":%s}",funkey2);
			}

			// A real body or a synthetic 304/409/410 reply ends the loop at once.
			if(result.equals(Balloon_IOException) || result.equals(Balloon_NoResponse) || result.equals(Balloon_SocketTimeoutException))
			{
				result = "";
				nFailCount++;
			}
			else
			   break;
			
		}while(nFailCount <= retryTimes);
		
		return result;
	}
}
