package com.intel.context.service;

import android.os.RemoteException;

/** 
 * Class for accessing to the framework from the data sources.
 * 
 * <p>
 * 
 * An object of this class ensures that the data providers are able to share their data within the context framework.
 * 
 */
public class SourceEngineAccess {

	private ISourceEngineAccessBinder binder;

	/**
	 * Created by SourceAccess.init around the framework's engine binder.
	 */
	SourceEngineAccess(ISourceEngineAccessBinder iSourceEngineAccess) {
		this.binder = iSourceEngineAccess;
	}

	/**
	 * Register a new identifier in the framework.
	 * 
	 * @param identifierInfoStructure object representing the information about a new publisher.
	 * 
	 * @return true if the identifier was registered correctly.
	 * @throws CFException if any error occur.
	 */
	public boolean registerIdentifier(IdentifierInfo identifierInfoStructure)
			throws CFException {

		boolean result;
		CFExceptionContainer exception = new CFExceptionContainer();

		try {
			// A remote failure becomes a fatal framework error.
			result = binder.RegisterIdentifier(identifierInfoStructure, exception);
		} catch (RemoteException e) {
			throw new CFException(
					"Problem communicating with CAC",
					CFException.Source.CFERROR_SRC_FRAMEWORK,
					CFException.ErrorCode.CFERROR_FATAL_ERROR);
		}
		// Any error placed in the container is thrown whatever the call returned, so true is
		// returned only when the container stays empty.
		if (!exception.isEmpty()) {
			throw exception.getE();
		}
		return result;
	}

	/**
	 * Unregister an identifier from the framework.
	 * 
	 * @param identifier the identifier to remove.
	 * 
	 * @return true if the identifier was deregistered correctly.
	 * @throws CFException if any error occur.
	 */
	public boolean deregisterIdentifier(String identifier)
			throws CFException {

		boolean result;
		CFExceptionContainer exception = new CFExceptionContainer();

		try {
			// Same rules as registerIdentifier: a remote failure is fatal, and a filled container
			// always throws.
			result = binder.DeregisterIdentifier(identifier, exception);
		} catch (RemoteException e) {
			throw new CFException(
					"Problem communicating with CAC",
					CFException.Source.CFERROR_SRC_FRAMEWORK,
					CFException.ErrorCode.CFERROR_FATAL_ERROR);
		}
		if (!exception.isEmpty()) {
			throw exception.getE();
		}

		return result;
	}

	/**
	 * Publish a new available identifier in the framework.
	 * 
	 * @param identifier the identifier to publish.
	 * 
	 */
	public void notifyIdentifierOnline(String identifier) {
		try {
			// Fire and forget: a remote failure is only printed, and the caller is not told.
			binder.NotifyIdentifierOnline(identifier);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unpublish an available identifier from the framework.
	 * 
	 * @param identifier the identifier to unpublish.
	 * 
	 */
	public void notifyIdentifierOffline(String identifier) {

		try {
			binder.NotifyIdentifierOffline(identifier);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}



}
