/*
 * Single boolean query, IsCancel().
 */
package com.ixronia.Challenger.type;

public interface IUploadStateQuery {
			public boolean IsCancel();
	}
