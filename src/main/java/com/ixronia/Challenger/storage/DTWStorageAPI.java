/*
 * Sends one local file to a URL as a multipart/form-data POST. upload checks the path, builds the
 * text parts that go before and after the file bytes, and sizes the request to exactly their sum
 * before handing everything to SimpleNet. The connection is opened, configured, used for the
 * transfer and closed in the finally block, in that order. Failures come out as DTWException with
 * an error code.
 */
package com.ixronia.Challenger.storage;

import com.ixronia.Challenger.type.IUploadStateQuery;
import com.ixronia.Challenger.type.IUploadUIListener;
import com.ixronia.Challenger.util.SimpleNet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

/**
 * Form upload of one file: a multipart POST with the fields action, params (the ftoken), auth
 * (the upload token) and file. The listener gets SetTotal, then progress, then OnComplete with
 * the server's reply text.
 */
public class DTWStorageAPI {

	/**
	 * CRLF, the line break a multipart body requires between headers, parts and the closing
	 * boundary.
	 */
	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";

	public void upload(String url, String token, String action, String ftoken,
			String path, IUploadStateQuery query, IUploadUIListener listener) throws DTWException {
		File file = (path != null) ? new File(path) : null;
		// A null path and a directory both stop here, so only a regular file reaches the network.
		if (file == null || !file.isFile()) {
			throw new DTWException(DTWErrorCode.FSE_TARGETNOTEXIST, "file not found: " + path);
		}

		byte[] header;
		byte[] footer;
		try {
			header = buildHeader(token, action, ftoken, file.getName()).getBytes("UTF-8");
			// The leading CRLF ends the file's content and --boundary-- ends the body, so the
			// footer is 8 bytes plus the boundary's length.
			footer = (LINE_END + TWO_HYPHENS + StorageConfig.UPLOAD_BOUNDARY + TWO_HYPHENS + LINE_END)
					.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new DTWException(DTWErrorCode.FSE_ERROR, e.getMessage());
		}
		// This is the exact byte count of the body and must match what net.upload writes in
		// fixed-length mode: for example, a 300-byte header, a 1000-byte file and a 40-byte footer
		// give 1340.
		long total = header.length + file.length() + footer.length;

		SimpleNet net = new SimpleNet();
		if (!net.Open(url)) {
			throw new DTWException(DTWErrorCode.FSE_ERROR, "cannot open " + url);
		}
		try {
			net.SetRequestProperty("Content-Type", "multipart/form-data; boundary="
					+ StorageConfig.UPLOAD_BOUNDARY);
			net.SetRequestProperty("User-Agent", StorageConfig.USERAGENT);
			net.SetUseCaches(false);
			net.setFixedLengthStreamingMode((int) total);
			// The listener learns the total before any progress arrives, so it can show a
			// fraction.
			listener.SetTotal(total);
			net.upload(file, header, footer, listener, query);
		} catch (FileNotFoundException e) {
			throw new DTWException(DTWErrorCode.FSE_TARGETNOTEXIST, e.getMessage());
		} finally {
			net.Close();
		}
	}

	// every part before the file content, ending with the file part's headers
	private String buildHeader(String token, String action, String ftoken, String fileName) {
		StringBuilder sb = new StringBuilder();
		appendField(sb, "action", action);
		appendField(sb, "params", ftoken);
		appendField(sb, "auth", token);
		sb.append(TWO_HYPHENS).append(StorageConfig.UPLOAD_BOUNDARY).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
				.append(fileName).append("\"").append(LINE_END);
		sb.append("Content-Type: application/octet-stream").append(LINE_END);
		sb.append(LINE_END);
		return sb.toString();
	}

	private void appendField(StringBuilder sb, String name, String value) {
		sb.append(TWO_HYPHENS).append(StorageConfig.UPLOAD_BOUNDARY).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"")
				.append(LINE_END);
		sb.append(LINE_END);
		sb.append(value != null ? value : "").append(LINE_END);
	}
}
