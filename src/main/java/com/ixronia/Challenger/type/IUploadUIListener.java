/*
 * Progress callbacks: SetTotal takes a long maximum, OnUpload takes a value and a length, and
 * there are separate error, cancel and completion hooks.
 */
package com.ixronia.Challenger.type;

public interface IUploadUIListener {
	public void OnError(String err);
	public void OnCancel();
	public void SetTotal(long Max);
	public void OnUpload(int value,long len);
	public void OnComplete(String FileServerName);
};
