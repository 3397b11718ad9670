/*
 * Sends HTTP requests and downloads files over HttpURLConnection, with retries bounded by both an
 * attempt count and elapsed time. Query parameters come from a Bundle and encodeUrl turns them
 * into a query string. openUrl either sends them plainly through openUrl3 or routes them through
 * accessAPI. accessAPI appends identity parameters, XOR-transforms and Base64-encodes the rest
 * into one p value, and reverses that on the response. download fills a temporary file through
 * _download, then copies it to the destination; canceldown sets a flag the read loop checks
 * between chunks, and downloadstate records why the last download failed.
 */
package com.ixronia.Challenger.util;

import android.os.Bundle;
import android.util.Log;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.game.LogInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

public class ConnectionUtil {

    /**
     * Pairs the final request URL, including the appended identity parameters and p value, with
     * the decoded response text; it is an inner class, so it needs an enclosing ConnectionUtil.
     */
    public class ApiResult {
        public String url;
        public String result;
        public ApiResult(String aUrl, String aResult) {
            this.url = aUrl;
            this.result = aResult;
        }
	}
    
    public String clientName = "BalloonAndroid";
    public String clientVersion = "1";
    public String deviceId;
    public String userAgent;
    
    /**
     * Keeps the agent both in the field and in the httpHeaders map under User-Agent.
     */
    public void initUserAgent(String userAgent) {
        this.userAgent = userAgent;
        this.httpHeaders.put("User-Agent", this.userAgent);
    }

    /**
     * Returns the response body of the first successful attempt, or "" when every attempt fails;
     * dtimeout is in seconds.
     */
    public String post(String strURL, Bundle dataparams, String strBody, double dtimeout, double dretry)
    {
        String strResult = "";
        double derrcount = 0;
        // A caller-supplied "_ts" lets time spent before this call count against the budget; the
        // key is still encoded into the query string like any other parameter.
        long ts = (dataparams!=null&&dataparams.containsKey("_ts")) ? dataparams.getLong("_ts") : (new Date()).getTime();
        // Time budget in milliseconds is dtimeout * dretry * 1200, so dtimeout 10 and dretry 3
        // allow attempts until 36000 ms after ts.
        while ( ((new Date()).getTime() - ts) <= dtimeout * dretry * 1200 ) {
            try {
            	// encodeUrl adds no separator, so strURL must already end with "?" or "&" for the
            	// parameters to form a valid query.
            	String fullURL = strURL + encodeUrl(dataparams);
            	Log.i("HttpRequest", "Post URL: " + fullURL);
                URL url = new URL(fullURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                
                // make POST request to the given URL
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                
                // Seconds to milliseconds, truncated: dtimeout 2.5 gives 2500 ms.
                connection.setConnectTimeout((int)(1000.0 * dtimeout));
                connection.setReadTimeout((int)(1000.0 * dtimeout));
                
                OutputStream out = connection.getOutputStream();
                // A null strBody throws here inside the try and counts as a failed attempt.
                byte[] data = strBody.getBytes();
                out.write(data);
                out.flush();
                out.close();
                
                // HTTP error statuses make getInputStream throw, so they are retried like network
                // failures.
                strResult = read(connection.getInputStream());
                connection.disconnect();
                
                break;

            	}catch (Exception ex) {
            		derrcount ++;
            		ex.printStackTrace();
                    // Caps attempts at dretry even if time remains: dretry 3 allows at most three
                    // tries.
                    if (derrcount >= dretry) {
                        break;
                    }
            	}
        }
        
        return strResult;

    }
    
    /**
     * Copies until end of stream in IO_BUFFER_SIZE chunks and closes neither stream.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
    }
    
    /**
     * Reads the whole stream into memory and decodes it with the default charset; any IOException
     * is replaced by a new one with no message or cause.
     */
    private String getBytesByStream(InputStream inputStream) throws IOException {
		BufferedInputStream bufferedIn = null;
		BufferedOutputStream bufferedOut = null;
		try {
			bufferedIn = new BufferedInputStream(inputStream, IO_BUFFER_SIZE);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			bufferedOut = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(bufferedIn, bufferedOut);
			// Without this flush, bytes still in the buffered wrapper would be missing from
			// dataStream.
			bufferedOut.flush();
			String result = dataStream.toString();
			return result;
		} catch (final IOException e) {
			throw new IOException();
		} finally {
			try {
				inputStream.close();
				if (bufferedIn != null) {
					bufferedIn.close();
				}
				if (bufferedOut != null) {
					bufferedOut.close();
				}
			} catch (final IOException e) {
				throw new IOException();
			}
		}
	}
    
    /**
     * Shared by post and openUrl3; openUrl3 discards any exception it throws.
     */
    private String read(InputStream in) throws IOException {
    	return getBytesByStream(in);
    }
    
    /**
     * Joins URL-encoded key=value pairs with "&" in Bundle key order, e.g. {a:"1 2"} gives
     * "a=1+2"; null parameters give "", and a null value throws.
     */
    public String encodeUrl(Bundle parameters) {
        if (parameters == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            if (first) first = false;
            else sb.append("&");
            String sValue = parameters.get(key).toString();
            sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(sValue));
        }
        return sb.toString();
    }
    
    /**
     * Shared between the caller and the download loop; _download resets it on entry, so a cancel
     * issued before a download starts has no effect.
     */
    public Boolean canceldownload = false;
    public String downloadstate;
    
    public void canceldown() {
    	canceldownload = true;
    }
    
    /**
     * The temporary name joins the URL hash and the current milliseconds, e.g. hash -42 at time
     * 1000 gives "-421000". Copy or delete errors are ignored, so the result reflects only the
     * download itself.
     */
    public Boolean download(String strURL, String path) {
    	String strFolder = AppUtils.instance().getAppFilesPath() + "/temp";
    	File file = new File(strFolder);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		Date now = new Date();
    	String stempfile = strFolder + "/" + strURL.hashCode() + now.getTime();
    	Boolean bsuc = _download(strURL, stempfile);
    	if(bsuc) {
    		try {
        		FileUtil.copyFile(stempfile, path);
        		FileUtil.DeleteFile(new File(stempfile));
        	} catch (Exception ex) {
        	}
    	}
    	return bsuc;
    }
    
    /**
     * Returns true only when the stream was read to its end without cancellation; on failure
     * downloadstate names the step that failed.
     */
    private Boolean _download(String strURL, String path) {
    	downloadstate = "";
    	canceldownload = false;
    	
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			downloadstate = "openConnection IOException";
            return false;
		}
		
		// 15 s to connect and 30 s between reads.
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(3 * 10 * 1000);
		
    	long nPos = 0;
    	// Only a reported length of exactly 0 stops here; an unknown length (-1) goes on to the
    	// read.
    	int fileSize = conn.getContentLength();
    	if (fileSize == 0) {
    		downloadstate = "getContentLength size =0";
            return false;
        }
		
		InputStream input = null;
		RandomAccessFile oSavedFile = null;
		
		try {
			input = conn.getInputStream();
			// Parent folders are created only when getPathLastIndex reports a position past 0.
			int pos = StringUtil.getPathLastIndex(path);
			if (pos > 0) {
				String strFolder = path.substring(0, pos);
				File file = new File(strFolder);
				if (!file.isDirectory()) {
					file.mkdirs();
				}
			}
			File file = new File(path);
			// Recreating the file guarantees writing starts from an empty file; nPos is 0, so the
			// seek targets the start.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			oSavedFile = new RandomAccessFile(file, "rw");
			oSavedFile.seek(nPos);
			
			byte[] buffer = new byte[1024];
			int nRead;
			Boolean bcanceldownload = false;
			// Cancellation is checked before each chunk is written, so the chunk just read is
			// dropped and the partial file deleted.
			while ((nRead = input.read(buffer, 0, 1024)) > 0) {
				if(canceldownload) {
					file.delete();
					conn.disconnect();
					bcanceldownload = true;
					break;
				}
				oSavedFile.write(buffer, 0, nRead);
			}
			if(bcanceldownload) {
				downloadstate = "canceldownload";
				return false;
			}
			return true;
		} catch (IOException e) {
			downloadstate = "InputStream read IOException";
			return false;
		} finally {
			// Runs on every return path, including cancel, closing all resources and ignoring
			// close errors.
			try {
				if (input != null) {
					input.close();
				}
				if (oSavedFile != null) {
					oSavedFile.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {

			}
		}
    }
    
    /**
     * Buffer size in bytes for copy and both buffered wrappers.
     */
    private static final int IO_BUFFER_SIZE = 1024;

    /**
     * Default custom http headers.
     */
    private HashMap<String, String> httpHeaders = new HashMap<String, String>();

    /**
     * Each attempt resets result and stops at status 200; the retry time budget is (timeout *
     * retryTimes + 1) * 1000 ms, e.g. 5 and 3 give 16000 ms. The body of the last attempt is
     * returned even when it was not 200.
     */
    public String openUrl3(String url, Bundle dataparams, int timeout, int retryTimes, Bundle defaultTSBundle) {
    	String result = "";
        String s_url = url + encodeUrl(dataparams);
        // Random number in 0–9999 that pairs the request and result log lines; it is not
        // guaranteed unique.
        int _id = (int)(Math.random()*10000);
        LogInfo.instance().datalogInfo("GET URL[" + String.valueOf(_id) + "]: " + "\"" + s_url + "\"");
        int statusCode = -1;	
        // accessAPI sends null parameters but passes its Bundle here so that its "_ts" still sets
        // the start time.
        long ts = (defaultTSBundle!=null&&defaultTSBundle.containsKey("_ts")) ? defaultTSBundle.getLong("_ts") : (new Date()).getTime();
        for (int i=0;i<retryTimes;i++) {
        	if ( (new Date()).getTime() - ts > (timeout*retryTimes+1)*1000) {
                break;
            }
            HttpURLConnection conn = null;
            // Prevents a failed attempt from returning the previous attempt's body.
            result = "";
            try {
    			URL url1 = new URL(s_url);
                conn = (HttpURLConnection) url1.openConnection();
                conn.setConnectTimeout( timeout * 1000 );
                conn.setReadTimeout( timeout * 1000 );
                conn.connect();
                statusCode = conn.getResponseCode();
                // For 500 and above the error body is read; a 4xx makes getInputStream throw, the
                // exception is swallowed, and result stays "".
                if (500 <= statusCode) {
                    result = read(conn.getErrorStream());
                } else {
                    result = read(conn.getInputStream());
                }
            } catch (Exception e) {
            } finally {
                if (conn != null) {
                    try {
                    	conn.disconnect();
                    } catch (Exception e) {
                    }
                }
            }
            // retry until the server answers with 200
            if (statusCode == 200) {
                break;
            }
        }
        // Anything but 200 is logged as an error, including -1 when no response arrived.
        if (statusCode == 200 ) {	
		    LogInfo.instance().datalogInfo("GET Result[" + String.valueOf(_id) + "]: " + "\"" + result + "\"");
		}
		else {
		    LogInfo.instance().datalogError("GET Result[" + String.valueOf(_id) + "]: " + "\"" + result + "\"");
		}
        return result;
    }
    
    /**
     * The encoded path needs non-null parameters and sends the current openid, app version and API
     * version "1"; only the decoded text is returned.
     */
    public String openUrl(String url, Bundle dataparams, int timeout, int retryTimes, boolean bEncrypt) {
    	if(bEncrypt && dataparams != null) {
    		ApiResult apiresult = accessAPI(url, AuthManager.instance().GetOpenid(), AuthManager.instance().getAppVersion(), "1", dataparams, timeout, retryTimes);
    		return apiresult.result;
    	}
    	else {
    		return openUrl3(url, dataparams, timeout, retryTimes, dataparams);
    	}
    }
    
    /**
     * Removes openid, v and av from the caller's Bundle, so the caller sees it changed. The three
     * values are appended unencoded, with "&" unless the URL ends in "?": "h/api?" and openid x
     * give "h/api?openid=x", then "&v=…".
     */
    public ApiResult accessAPI(String aUrl, String openId, String appver, String apiver, Bundle dataparams, int timeout, int retryTimes) {
    	
    	String url = aUrl;
    	if(openId != null) {
    		dataparams.remove("openid");
    		if(aUrl.endsWith("?")) {
    			url += "openid=" + openId;
    		}
    		else {
    			url += "&openid=" + openId;
    		}
    	}
    	if(appver != null) {
    		dataparams.remove("v");
    		if(url.endsWith("?")) {
    			url += "v=" + appver;
    		}
    		else {
    			url += "&v=" + appver;
    		}
    	}
    	if(apiver != null) {
    		dataparams.remove("av");
    		if(url.endsWith("?")) {
    			url += "av=" + apiver;
    		}
    		else {
    			url += "&av=" + apiver;
    		}
    	}
    	String params = encodeUrl(dataparams);
    	if(params != null && params.length() > 0) {
    		// Both directions use the same fixed key, so applying xorString again in the reply
    		// reverses the transform.
    		params = AppUtils.xorString(params, "YOUR_XOR_KEY");
    		// Base64.DEFAULT inserts line breaks, which URLEncoder then escapes along with "+",
    		// "/" and "=".
    		params = android.util.Base64.encodeToString(params.getBytes(), android.util.Base64.DEFAULT);
    		url += "&p=" + URLEncoder.encode(params);
    	}
    	
    	// "_ts" was not removed, so it also travels inside p.
    	String result = openUrl3(url, null, timeout, retryTimes, dataparams);
    	
    	// Decoding runs only when p was sent; a body that is not valid Base64 makes the result "".
    	if(params != null && params.length() > 0) {
    		try {
    			result = new String(android.util.Base64.decode(result.getBytes(), android.util.Base64.DEFAULT));
    			result = AppUtils.xorString(result, "YOUR_XOR_KEY");
        	}
        	catch (Exception e) {
        		result = "";
            }
    	}
    	
    	ApiResult apiresult = new ApiResult(url, result);
    	return apiresult;
    }
}
