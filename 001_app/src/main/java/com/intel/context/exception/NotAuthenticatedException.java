/*
 * Reports a missing login: getMessage is overridden to return one fixed text, so any message or
 * cause passed in never shows in it.
 */
package com.intel.context.exception;

public class NotAuthenticatedException extends Exception 
{
	public NotAuthenticatedException()
	{
		super ();
	}
	
	public String getMessage() 
	{
		return "Tokens not available. You need to invoke the auth login method previously.";
	}
	
	/**
	 * @param throwable
	 *            the cause of this throwable.
	 */
	public NotAuthenticatedException(Throwable throwable) {
		super(throwable);
	}
}
