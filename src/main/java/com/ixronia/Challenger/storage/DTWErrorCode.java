/*
 * Result codes carried by DTWException.
 */
package com.ixronia.Challenger.storage;

public enum DTWErrorCode {
	FSE_OK,
	FSE_ERROR,
	FSE_TARGETNOTEXIST
}
