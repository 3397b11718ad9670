/*
 * Holds one double, finishedPercent, for upload progress; it starts at 0.0.
 */
package com.ixronia.Challenger.type;

public class UploadInfo {
	public double finishedPercent;
}
