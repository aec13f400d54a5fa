package com.intel.context.service;

/**
 * IdentifierObserver is the class that an application uses to get notification
 * of specific identifier changes.
 * 
 */
public interface IdentifierObserver {
	/**
	 * @summary Informs the identifier observer that a new identifier is
	 *          available.
	 * @param identifierInfo
	 *            The new identifier.
	 * @return void
	 * */
	public void newIdentifierAvailable(IdentifierInfo identifierInfo);

	/**
	 * @summary Informs the identifier observer that a specific identifier is no
	 *          longer available.
	 * @param identifierName
	 *            The name of the identifier that is no longer available.
	 * @return void
	 * */
	public void identifierNotAvailable(String identifierName);
}
