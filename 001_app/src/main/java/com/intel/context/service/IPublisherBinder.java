/*
 * Binder interface through which a context source registers with a publisher, either by handing
 * over an ISourceAccess callback or by three strings, and unregisters by name, with errors coming
 * back in a CFExceptionContainer.
 */
package com.intel.context.service;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IPublisherBinder
	extends IInterface
{
	public abstract void RegisterContextSource(String name, ISourceAccess access, CFExceptionContainer container)
		throws RemoteException;

	public abstract boolean RegisterNewContextSource(String first, String second, String third, CFExceptionContainer container)
		throws RemoteException;

	public abstract boolean UnregisterNewContextSource(String name, CFExceptionContainer container)
		throws RemoteException;
}
