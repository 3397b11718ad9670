/*
 * Stores and reads string values by key in one of several places chosen by StorageType. AppData
 * and UserData go to shared preferences, with UserData kept apart per account by the openid.
 * AppFileData and UserFileData go to encrypted files under a "local_data" folder, and user files
 * get the openid as a suffix. Any other type uses an in-memory Bundle. Get and Set dispatch the
 * same way, so a value can only be read back with the type it was written under. A failed read
 * returns the caller's default, and a failed write returns false.
 */
package com.ixronia.Challenger.data;

import android.os.Bundle;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.game.LogInfo;
import com.ixronia.Challenger.util.SimpleCrypto;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class DTWData_Local {

	public String Get(DTWData.StorageType storageType, String key, String vDefault) {
		String value = vDefault;
		if (storageType == DTWData.StorageType.AppData || storageType == DTWData.StorageType.UserData) {
			// AppData and UserData share this call, and only the preferences name from
			// _getStorageTypeName differs.
			value = AppUtils.instance().loadSharedString(_getStorageTypeName(storageType), key, vDefault);
		}
		else if (storageType == DTWData.StorageType.AppFileData) {
			value = _getFromFile(_getFileRoot() + key, vDefault);
		}
		else if (storageType == DTWData.StorageType.UserFileData) {
			// Each account has its own file: key "save" with openid "abc" reads
			// local_data/save_abc.
			value = _getFromFile(_getFileRoot() + key + "_" + AuthManager.instance().GetOpenid(), vDefault);
		}
		else if (m_MemData.containsKey(key)) {
			value = m_MemData.getString(key);
		}

		return value;
	}

	public boolean Set(DTWData.StorageType storageType, String key, String value) {
		boolean bSuc = false;
		if (storageType == DTWData.StorageType.AppData || storageType == DTWData.StorageType.UserData) {
			bSuc = AppUtils.instance().saveSharedString(_getStorageTypeName(storageType), key, value);
		}
		else if (storageType == DTWData.StorageType.AppFileData) {
			bSuc = _saveToFile(_getFileRoot() + key, value);
		}
		else if (storageType == DTWData.StorageType.UserFileData) {
			bSuc = _saveToFile(_getFileRoot() + key + "_" + AuthManager.instance().GetOpenid(), value);
		}
		else {
			// Memory writes report success without any check.
			m_MemData.putString(key, value);
			bSuc = true;
		}
	
		return bSuc;
	}

	private String _getStorageTypeName(DTWData.StorageType storageType) {
		String strName = "";
		if (storageType == DTWData.StorageType.AppData) {
			strName = "local_data_app";
		}
		else if (storageType == DTWData.StorageType.UserData) {
			// The openid suffix gives each signed-in account its own preferences set.
			strName = "local_data_user_" + AuthManager.instance().GetOpenid();
		}
		else if (storageType == DTWData.StorageType.AppFileData || storageType == DTWData.StorageType.UserFileData) {
			strName = "";
		}
		else {
			assert(false);
		}
		return strName;
	}
	
	private String _getFileRoot() {
		// Each call creates the folder if it is absent, so a write right after always has a parent
		// directory.
		String strFolder = AppUtils.instance().getAppFilesPath() + "/local_data/";
		File folder = new File(strFolder);
        if (!folder.isDirectory()) {
        	folder.mkdirs();
        }
		return strFolder;
	}

	private boolean _saveToFile(String path, String value) {
		boolean bSuc = false;
		try {
			File myFilePath = new File(path);
			FileOutputStream os = new FileOutputStream(myFilePath);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(os);
			// The contents are encrypted with a fixed key, and _getFromFile decrypts with the same
			// literal, so the two must change together.
			myOutWriter.write(SimpleCrypto.encrypt("LOCAL_FILE_ENCRYPT_KEY_PLACEHOLDER", value));
			myOutWriter.flush();
			myOutWriter.close();
			bSuc = true;
		}
		catch (Exception e) {
		}
		// Any exception between opening the file and encrypting the value leaves bSuc false.
		return bSuc;
	}

	private String _getFromFile(String path, String vDefault) {
		String value = vDefault;
		try {
			File myFilePath = new File(path);
			FileInputStream is = new FileInputStream(myFilePath);          
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputStream bos = new BufferedOutputStream(baos, 1024);
			int n;
			byte[] buf = new byte[1024];
			// Reads the whole file in chunks of up to 1024 bytes into baos before decrypting.
			while ((n = is.read(buf, 0, 1024)) != -1) {
				bos.write(buf, 0, n);
			}
			bos.flush();
			is.close();
			bos.close();
			// A missing file or a failed decrypt is logged, and vDefault is returned.
			value = SimpleCrypto.decrypt("LOCAL_FILE_ENCRYPT_KEY_PLACEHOLDER", baos.toString());
		}
		catch (Exception e) {
			LogInfo.instance().datalogError("Read file error: " + e.toString());
		}
		return value;
	}	

	public DTWData_Local () {
	}

	/**
	 * Holds values for storage types that are not persisted, separately for each instance.
	 */
	private Bundle		m_MemData = new Bundle();
}
