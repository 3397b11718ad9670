/*
 * Sends POST requests over one HttpURLConnection and returns the reply as a stream or a parsed XML
 * Document. The caller sets the URL, opens the connection, may adjust it with the setters, then
 * calls one Post variant; the byte-array Post does the sending for the String and Document
 * variants, and the listener Post lets a callback write the body, which upload uses to stream data
 * with progress reports. Failures are logged and come back as false or null rather than as
 * exceptions.
 */
package com.ixronia.Challenger.util;

import android.util.Log;

import com.ixronia.Challenger.type.IPostListner;
import com.ixronia.Challenger.type.IUploadStateQuery;
import com.ixronia.Challenger.type.IUploadUIListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class SimpleNet {
	private HttpURLConnection conn;
	private int nConnTimeOut = 15000;
	private int nReadTimeOut = 15000;
	private URL url = null;
	private HashMap<String, String> headers = null;
	
	public SimpleNet()
	{}
	
	/**
	 * A malformed URL leaves url null, so the next Open() returns false.
	 */
	public SimpleNet(String strUrl)
	{
		try
		{
			url = new URL(strUrl);
		}
		catch(Exception e)
		{
			url = null;
			Log.d("dtw.error", "SimpleNet.SimpleNet(String strUrl)");
		}
	}
	
	
	/**
	 * Only creates the connection object; nothing is sent until a Post call.
	 */
	public boolean Open(){
		boolean bRet  =false;
		if(url == null)
			return bRet;
		
		try
		{
			conn = (HttpURLConnection) url.openConnection();
			bRet = true;
		}
		catch(Exception e)
		{}
		
		return  bRet;
	}

	
	public boolean Open(String strUrl){
		boolean bRet  =false;
		try
		{
			url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			bRet = true;
		}
		catch(Exception e)
		{
			Log.d("dtw.error", "SimpleNet.Connect()");
		}
		
		return  bRet;
	}
		
	/**
	 * These setters act on conn directly and so need a successful Open first, while SetHeaders
	 * only stores its map for fillHeaders to apply during Post.
	 */
	public void SetRequestProperty(String key,String value){
		conn.setRequestProperty(key, value);
	}
	
	public void SetDefaultUseCaches(boolean b){
		conn.setDefaultUseCaches(b);
	}

	public void SetUseCaches(boolean b){
		conn.setUseCaches(b);
	}
		
	public void SetHeaders(HashMap<String, String> headers){
		this.headers = headers;
	}
	
	
	public void setFixedLengthStreamingMode(int contentLength){
		conn.setFixedLengthStreamingMode(contentLength);
	}
	
	/**
	 * Headers and timeouts are set before getOutputStream, which connects, after which request
	 * properties can no longer change. Returns null on any failure, including an HTTP error
	 * status, for which getInputStream throws.
	 */
	public InputStream Post(byte[] data){
		InputStream response = null;
		
		try
		{
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			
			fillHeaders();

			conn.setConnectTimeout(nConnTimeOut);
			conn.setReadTimeout(nReadTimeOut);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();
			out.close();
			
			conn.connect();			
			response = conn.getInputStream();
		}
		catch(Exception e)
		{
			Log.d("dtw.error", "SimpleNet.Post(String data)");			
		}
		return response;
	}
	
	/**
	 * If OnPost returns false no response is read; OnComplete runs in every case and gets null
	 * when the post failed or was declined.
	 */
	public InputStream Post(IPostListner poster){
		InputStream response = null;
		
		try
		{
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			
			fillHeaders();

			conn.setConnectTimeout(nConnTimeOut);
			conn.setReadTimeout(nReadTimeOut);
			OutputStream out = conn.getOutputStream();						
			boolean bRet = poster.OnPost(out);
			out.close();
			if(bRet)
			{
				conn.connect();			
				response = conn.getInputStream();
			}
		}
		catch(Exception e)
		{
			Log.d("dtw.error", "SimpleNet.Post(String data)");			
		}
		poster.OnComplete(response);
		return response;
	}
	
	
	/**
	 * The body is encoded with the platform default charset and the reply is parsed as UTF-8 XML;
	 * a failed request or unparseable reply gives null.
	 */
	public Document Post(String data){
		Document xml = null;
		InputStream response = Post(data.getBytes());
		try
		{
			DocumentBuilder builder = XmlDocument.getDocumentBuilderFactory();
			InputSource is = new InputSource(response);	
			is.setEncoding("utf-8");
			xml = builder.parse(is);						
			response.close();
		}
		catch(Exception e)
		{
			Log.d("dtw.error", "SimpleNet.Post(Document data)");			
		}	
		return xml;
	}
	
	public Document Post(Document data){
		Document xml = null;
		InputStream response = null;
		try
		{
			StringWriter writer = new StringWriter();
			// Serializes the DOM with a default transformer and posts the resulting text.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(data), new StreamResult(writer));
			String buffer = writer.toString();
			response = Post(buffer.getBytes());
		}
		catch(Exception e)
		{
			Log.d("dtw.error", "SimpleNet.Post(Document data)");
		}

		try
		{
			DocumentBuilder builder = XmlDocument.getDocumentBuilderFactory();
			xml = builder.parse(response);			
			response.close();
		}
		catch(Exception e)
		{
			Log.d("dtw.error", "SimpleNet.Post(Document data)");			
		}		
		return xml;
	}

	
	/**
	 * The file is opened before anything is sent, so a missing file throws here without using the
	 * connection.
	 */
	public void upload(File file, byte[] header, byte[] footer, IUploadUIListener uploader, IUploadStateQuery query) throws FileNotFoundException{
		FileInputStream input = new FileInputStream(file);
		upload(input, header, footer, uploader,query);
	}
	/**
	 * Needs an open connection, since the body is written through the listener Post.
	 */
	public void upload(InputStream data, byte[] header, byte[] footer, IUploadUIListener uploader, IUploadStateQuery query){
		final IUploadStateQuery checker = query;
		final byte [] header_data = header;
		final byte [] footer_data = footer;
		final IUploadUIListener listner = uploader;
		final InputStream input = data;
		
		// upload states: 1 = uploading, -1 = failed, 2 = cancelled, 0 = complete
		Post(new IPostListner(){
			int nCurrent = 0;
			boolean bFailed = false;
			@Override
			public boolean OnPost(OutputStream out) {
				boolean bRet = false;
				try
				{
					out.write(header_data);
					nCurrent += header_data.length;

					listner.OnUpload(1, nCurrent);		
					
					
					// Reads 512 KiB chunks, checking IsCancel before each read; a read of 0 or -1
					// ends the loop. A 100-byte header and a 1,200,000-byte stream report 100,
					// 524388, 1048676 and 1200100, then 1200150 after a 50-byte footer.
					byte[] buffer = new byte[512 * 1024];
					while((bRet = checker.IsCancel()) == false)
					{
						int nRead = input.read(buffer);
						
						if(nRead > 0)
						{
							out.write(buffer, 0, nRead);
							out.flush();
							nCurrent = nCurrent + nRead;
							listner.OnUpload(1, nCurrent);
						}
						else
						{
							break;
						}
					}
					// After a cancel the footer is skipped and OnPost returns false, so no
					// response is read.
					if(bRet == false)
					{
						out.write(footer_data);
						nCurrent += footer_data.length;
						listner.OnUpload(1, nCurrent);						
					}
				}
				catch(Exception e)
				{
					// After this failure report, OnComplete skips its state report.
					bFailed = true;
					listner.OnUpload(-1, nCurrent);
					Log.d("dtw.error", "SimpleNet.upload()");									
				}
					
					
				return !bRet;
			}
			@Override
			public void OnComplete(InputStream input) {
				if(!bFailed)
				{
					// IsCancel is asked again to pick between the cancelled and complete states.
					int nState = checker.IsCancel() ? 2 : 0;
					listner.OnUpload(nState, nCurrent);
				}
				listner.OnComplete(StringUtil.parseStream(input));
			}});		
	}
	
	 		
	public void Close(){
		// With url cleared, Open() returns false until Open(String) sets a new URL.
		url = null;
		if(conn != null)
		{
			conn.disconnect();
			conn = null;
		}
		if(headers != null)
			headers = null;
	}
	
	private void fillHeaders(){
		if(headers == null)
			return;
		
		// Runs inside each Post, so a key also set through SetRequestProperty takes this map's
		// value.
		for(String key : headers.keySet())
			conn.setRequestProperty(key, headers.get(key));
	}

}
