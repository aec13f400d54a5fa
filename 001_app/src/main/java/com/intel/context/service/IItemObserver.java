/*
 * Callback interface through which a remote side delivers items, is asked for a hash, and learns
 * the subscription state of a data set.
 */
package com.intel.context.service;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IItemObserver
	extends IInterface
{
	public abstract void itemReceived(Item item)
		throws RemoteException;

	public abstract int getHash()
		throws RemoteException;

	public abstract void subscriptionStatus(DataSetIdent ident, CFSubscriptionState state)
		throws RemoteException;
}
