/*
 * File-system helpers for an existence check, recursive deletion and a streamed copy that creates
 * the destination folder first.
 */
package com.ixronia.Challenger.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static boolean FileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Deletes a file, or a directory with everything in it. Returns false if anything is left.
	 */
	public static boolean DeleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					// The children's results are ignored; if any child remains, the directory's
					// own delete fails and false is returned.
					DeleteFile(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * Copies a file byte by byte, so it also works across file systems. The destination is
	 * overwritten and its folder created if needed.
	 */
	public static void copyFile(String from, String to) throws IOException {
		File toFile = new File(to);
		File parent = toFile.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(from);
		OutputStream out = null;
		try {
			out = new FileOutputStream(toFile);
			// Copies in 8 KB chunks rather than loading the whole file, so memory use does not
			// grow with file size.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			// Both streams are closed whether or not the copy finished; out stays null if the
			// destination could not be opened.
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
