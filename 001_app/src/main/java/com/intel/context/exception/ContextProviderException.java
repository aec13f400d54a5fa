package com.intel.context.exception;

/**
 * General exception for all errors in the provider.
 */
public class ContextProviderException extends Exception {
	/**
	 * Fixed serialized-form identifier. Keep it stable.
	 */
	private static final long serialVersionUID = -6973689755011871473L;
	
	public ContextProviderException() {

	}
	
	/**
	 * @param message the detail message passed
	 */
	public ContextProviderException(String message) {
		super(message);
	}
}
