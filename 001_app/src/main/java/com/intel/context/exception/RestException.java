/*
 * Carries a numeric error code, a reason phrase and a message, and reports the code and message
 * together as one text.
 */
package com.intel.context.exception;

public final class RestException extends Exception {

	private static final long serialVersionUID = -8690533975590617968L;
	private int errorCode;
	private String message;
	private String reasonPhrase;

	public RestException(int code, String reasonPhrase, String message) {
		this.errorCode = code;
		this.message = message;
		this.reasonPhrase = reasonPhrase;
	}

	public RestException(String message, Throwable throwable) {
		super(message, throwable);
		this.message = message;
	}

	public RestException(String message) {
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	@Override
	public String getMessage() {
		// Both constructors without a code leave errorCode at 0, so new RestException("timeout")
		// reports "Error 0: timeout"; toString gives the same text with no class name.
		return "Error " + errorCode + ": " + this.message;
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
