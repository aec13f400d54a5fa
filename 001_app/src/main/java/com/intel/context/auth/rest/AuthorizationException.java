/*
 * Checked exception for an invalid authorization response, carrying only a message.
 */
package com.intel.context.auth.rest;

public class AuthorizationException extends Exception {

	public AuthorizationException(String message){
		super(message);
	}

	private static final long serialVersionUID = -9191034917405720483L;

}
