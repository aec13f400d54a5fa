/*
 * Calls of the subscription service: add an item observer for a subscription tuple and get a data
 * set identifier back, or remove it for one data set or for all; errors come back in the passed
 * container.
 */
package com.intel.context.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISubscriptionBinder extends IInterface {
public DataSetIdent addItemObserver(IItemObserver observer, SubscriptionTuplet subscriptionTuple, CFExceptionContainer cfError) throws RemoteException;
public boolean removeItemObserver(IItemObserver iobserver, DataSetIdent dataSet, CFExceptionContainer cfError) throws RemoteException;
public boolean removeAllItemObservers(IItemObserver iobserver, CFExceptionContainer cfError) throws RemoteException;
}
