// Stand-in for the QQ open SDK's HttpStatusException: only a parameter type of IRequestListener.
package com.tencent.open;

public class HttpStatusException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpStatusException(String message) {
		super(message);
	}
}
