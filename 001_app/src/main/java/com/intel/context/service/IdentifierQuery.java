package com.intel.context.service;

import android.os.RemoteException;

import java.util.List;

/**
 * @summary A query class that is used to look for available identifiers and
 *          their metadata on the system and be notified when certain
 *          conditions are met.
 * */
public class IdentifierQuery {
	IIdentifierQueryBinder binder;
	/**
	 * A single instance, built once and thrown for every RemoteException, so its stack trace
	 * points at the constructor and not at the failed call.
	 */
	CFException genericException;

	/**
	 * @summary Constructor
	 * */
	public IdentifierQuery(IIdentifierQueryBinder binder) {
		this.binder = binder;
		this.genericException = new CFException(
				"There was a problem communicating with CAC",
				CFException$Source.CFERROR_SRC_INTERFACE,
				CFException$ErrorCode.CFERROR_INTERNAL);
	}

	/**
	 * @summary Looks for available context type identifiers.
	 * @throws {@link CFException}
	 * @return the list of available context types
	 * */
	public List<String> getContextList() throws CFException {
		try {
			CFExceptionContainer cfError = new CFExceptionContainer();
			List<String> contextList = binder.getContextList(cfError);
			// A filled container takes precedence: its exception is thrown and any returned list
			// is dropped.
			if (!cfError.isEmpty()) {
				throw cfError.getE();
			}
			return contextList;
		} catch (RemoteException e) {
			throw genericException;
		}
	}

	/**
	 * @summary Checks to see if a particular identifier exists.
	 * @param identifierName
	 *            A string representing the identifier.
	 * @return true if the identifier exists, false if it does not.
	 * @throws {@link CFException}
	 * @precondition The identifierName must not be null.
	 * */
	public boolean identifierExists(String identifierName) throws CFException {
		// Check precondition
		if (identifierName == null) {
			// Null is reported as IllegalArgumentException, which is unchecked and not a
			// CFException.
			throw new IllegalArgumentException();
		}
		try {
			// This call takes no error container, so only binder failures turn into a CFException.
			return binder.identifierExists(identifierName);
		} catch (RemoteException e) {
			throw genericException;
		}
	}

	/**
	 * @summary Retrieves the metadata for an identifier.
	 * @param identifierName
	 *            A string representing the identifier.
	 * @return An {@link IdentifierInfo} structure representing the metadata for
	 *         the specified identifier.
	 * @throws {@link CFException}
	 * @precondition The identifierName must not be null.
	 * */
	public IdentifierInfo getIdentifierInfo(String identifierName)
			throws CFException {
		// Check precondition
		if (identifierName == null) {
			throw new IllegalArgumentException();
		}
		try {
			CFExceptionContainer cfError = new CFExceptionContainer();
			IdentifierInfo identInfo = binder.getIdentifierInfo(identifierName,
					cfError);
			if (!cfError.isEmpty()) {
				throw cfError.getE();
			}
			return identInfo;
		} catch (RemoteException e) {
			throw genericException;
		}
	}

	/**
	 * @summary Adds an {@link IdentifierObserver} to be notified when an
	 *          identifier becomes available or not available.
	 * @param identifierObserver
	 *            The {@link IdentifierObserver} that will be notified.
	 * @return void
	 * @throws {@link CFException}
	 * @precondition The identifierObserver must not be null.
	 * */
	public void addIdentifierObserver(IdentifierObserver identifierObserver)
			throws CFException {
		// Check precondition
		if (identifierObserver == null) {
			throw new IllegalArgumentException();
		}
		// This local shadows the binder field, hence this.binder on the call below.
		IdentifierObserverWrapper binder = new IdentifierObserverWrapper(
				identifierObserver);
		try {
			CFExceptionContainer cfError = new CFExceptionContainer();
			this.binder.addIdentifierObserver(binder, cfError);
			if (!cfError.isEmpty()) {
				throw cfError.getE();
			}
		} catch (RemoteException e) {
			throw genericException;
		}
	}

	/**
	 * @summary Removes an {@link IdentifierObserver} from being notified when
	 *          an identifier becomes available or not available.
	 * @param identifierObserver
	 *            The {@link IdentifierObserver} to stop being notified.
	 * @return void
	 * @throws {@link CFException}
	 * @precondition The identifierObserver must not be null.
	 * */
	public void removeIdentifierObserver(IdentifierObserver identifierObserver)
			throws CFException {
		// Check precondition
		if (identifierObserver == null) {
			throw new IllegalArgumentException();
		}
		// A new wrapper is built here, so it is not the object that was passed to
		// addIdentifierObserver. Only getHash, which forwards the observer's hashCode, is the same
		// for both.
		IdentifierObserverWrapper binder = new IdentifierObserverWrapper(
				identifierObserver);
		try {
			CFExceptionContainer cfError = new CFExceptionContainer();
			this.binder.removeIdentifierObserver(binder, cfError);
			if (!cfError.isEmpty()) {
				throw cfError.getE();
			}
		} catch (RemoteException e) {
			throw genericException;
		}
	}
}
