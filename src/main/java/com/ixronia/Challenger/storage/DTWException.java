/*
 * Checked exception that pairs an optional message with a DTWErrorCode read through getErrorCode;
 * the one-argument constructor leaves the message null.
 */
package com.ixronia.Challenger.storage;

public class DTWException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public DTWException(DTWErrorCode nError, String description){
        super(description);
        errorCode = nError;
    }

    public  DTWException(DTWErrorCode nError)
    {
        errorCode = nError;
    }

    public final DTWErrorCode getErrorCode()
    {
        return errorCode;
    }

    private DTWErrorCode errorCode;

}
