package com.intel.context.error;

import com.intel.context.item.ContextType;

/**
 * Container for context errors.
 */
public class ContextError {
	/**
	 * Holds whatever was passed in; null is kept as given.
	 */
	private String message;
	private ErrorCode code = null;
	/**
	 * Stays null when the two-argument constructor is used.
	 */
	private ContextType contextType = null;
	
	/**
	 * Constructor
	 * 
	 * @param message the error message.
	 * @param code the error code.
	 */
	public ContextError(String message, ErrorCode code) {
		this.message = message;
		this.code = code;
	}

	/**
	 * Constructor
	 * 
	 * @param message the error message.
	 * @param code the error code.
	 * @param contextType the context type.
	 */
	public ContextError(String message, ErrorCode code, ContextType contextType) {
		this.message = message;
		this.code = code;
		this.contextType = contextType;
	}
	
	/**
	 * Gets the message.
	 * 
	 * @return the message.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Gets the error code.
	 * 
	 * @return the error code.
	 */
	public ErrorCode getCode() {
		return code;
	}
	
	/**
	 * Gets the context type.
	 * 
	 * @return the context type.
	 */
	public ContextType getContextType() {
		return contextType;
	}
}
