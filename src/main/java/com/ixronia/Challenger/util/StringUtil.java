/*
 * Small string helpers: reading app meta-data, converting between text and byte streams as UTF-8,
 * and taking the name part of a slash-separated path.
 */
package com.ixronia.Challenger.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StringUtil {

	/**
	 * Reads a <meta-data> value of the application. Returns null when it is missing.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String value = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = (ai != null) ? ai.metaData : null;
			if (metaData != null) {
				Object obj = metaData.get(metaKey);
				// Non-string meta-data, such as an integer, is returned as its text form.
				value = (obj != null) ? obj.toString() : null;
			}
		} catch (Exception e) {
			// A missing package or any other lookup failure gives null, the same as a missing key.
			value = null;
		}
		return value;
	}

	public static InputStream String2InputStream(String str) {
		byte[] data;
		try {
			data = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			data = str.getBytes();
		}
		return new ByteArrayInputStream(data);
	}

	/**
	 * Index of the last '/', or -1 when there is none.
	 */
	public static int getPathLastIndex(String path) {
		return (path != null) ? path.lastIndexOf('/') : -1;
	}

	/**
	 * File name after the last '/'; the whole string when there is no '/'.
	 */
	public static String getNamePart(String path) {
		if (path == null) {
			return "";
		}
		// lastIndexOf gives -1 when there is no '/', so +1 starts at 0: "a/b/c.png" gives "c.png"
		// and "dir/" gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Reads the stream as UTF-8 and closes it. Returns "" for a null stream or a read error.
	 */
	public static String convertStreamToString(InputStream is) {
		return parseStream(is);
	}

	/**
	 * Reads the stream as UTF-8 and closes it. Returns "" (never null) for a null stream; on a
	 * read error the text read so far is returned.
	 */
	public static String parseStream(InputStream is) {
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			// A read error is swallowed, leaving the bytes read so far to be decoded below.
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
		} finally {
			try {
				// The stream is closed here in every case, so callers must not reuse it.
				is.close();
			} catch (Exception e) {
			}
		}
		try {
			// Decoding happens once at the end, so a multibyte character split across two
			// 4096-byte reads stays intact.
			return out.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return out.toString();
		}
	}
}
