// Stand-in for the QQ open SDK's NetworkUnavailableException: only a parameter type of IRequestListener.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
