/*
 * Upload takes a cookie, URL, file path, type and name and returns an IUploadUIListener;
 * CancelUpload takes such a listener.
 */
package com.ixronia.Challenger.type;

public interface IUploadFileHander {
	public void CancelUpload(IUploadUIListener listener);
	public IUploadUIListener Upload(String cookie, String httpUrl, String filePath,String fileType,String FileName, IUploadUIListener listener);
};
