/*
 * Binder interface for querying context identifiers: listing contexts, checking and describing an
 * identifier, and adding or removing observers, with errors reported through a
 * CFExceptionContainer that the implementation fills.
 */
package com.intel.context.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public abstract interface IIdentifierQueryBinder
	extends IInterface
{
	public abstract List<String> getContextList(CFExceptionContainer container)
		throws RemoteException;

	/**
	 * The only call here without an error container.
	 */
	public abstract boolean identifierExists(String identifier)
		throws RemoteException;

	public abstract IdentifierInfo getIdentifierInfo(String identifier, CFExceptionContainer container)
		throws RemoteException;

	public abstract void addIdentifierObserver(IIdentifierObserver observer, CFExceptionContainer container)
		throws RemoteException;

	public abstract void removeIdentifierObserver(IIdentifierObserver observer, CFExceptionContainer container)
		throws RemoteException;
}
