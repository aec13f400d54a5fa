package com.intel.context.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Contract shared by the accessor proxy and stub: five calls each return another binder interface,
 * and one passes in an IDummy. Every method can throw RemoteException when the call crosses
 * processes.
 */
public interface IAccessor
  extends IInterface
{
  public abstract IAccessControlBinder getAccessControlInterface()
    throws RemoteException;
  
  public abstract IHistoricalBinder getHistoricalInterface()
    throws RemoteException;
  
  public abstract IIdentifierQueryBinder getIdentifierQueryInterfaceBinder()
    throws RemoteException;
  
  public abstract IPublisherBinder getPublisherInterface()
    throws RemoteException;
  
  public abstract ISubscriptionBinder getSubscriptionInterface()
    throws RemoteException;
  
  public abstract void setDummy(IDummy dummy)
    throws RemoteException;
}
