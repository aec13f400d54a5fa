package com.intel.context.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IAccessor$Stub$Proxy
  implements IAccessor
{
  /**
   * Binder for the remote object; every transaction goes through it, and asBinder returns it as
   * is.
   */
  private IBinder mRemote;
  
  IAccessor$Stub$Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }
  
  public IBinder asBinder()
  {
    return this.mRemote;
  }
  
  public IAccessControlBinder getAccessControlInterface()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      // The receiving side checks this token with enforceInterface before reading anything else,
      // so it must be written first.
      data.writeInterfaceToken("com.intel.context.service.IAccessor");
      // Flags 0 make this a two-way call that blocks until the remote side has filled reply.
      this.mRemote.transact(3, data, reply, 0);
      // Rethrows an exception the remote side wrote into the reply. It must come before reading
      // the binder, since the stub writes the status first.
      reply.readException();
      // A null binder in the reply gives null; otherwise asInterface wraps it in a proxy unless
      // the object lives in this process.
      IAccessControlBinder accessControlBinder = IAccessControlBinder.Stub.asInterface(reply.readStrongBinder());
      return accessControlBinder;
    }
    finally
    {
      // Both parcels return to the pool on every path, including a thrown RemoteException, and
      // must not be touched afterwards.
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getInterfaceDescriptor()
  {
    return "com.intel.context.service.IAccessor";
  }
  
  public IHistoricalBinder getHistoricalInterface()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IAccessor");
      this.mRemote.transact(5, data, reply, 0);
      reply.readException();
      IHistoricalBinder historicalBinder = IHistoricalBinder$Stub.asInterface(reply.readStrongBinder());
      return historicalBinder;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public IIdentifierQueryBinder getIdentifierQueryInterfaceBinder()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IAccessor");
      this.mRemote.transact(1, data, reply, 0);
      reply.readException();
      IIdentifierQueryBinder identifierQueryBinder = IIdentifierQueryBinder$Stub.asInterface(reply.readStrongBinder());
      return identifierQueryBinder;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public IPublisherBinder getPublisherInterface()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IAccessor");
      this.mRemote.transact(4, data, reply, 0);
      reply.readException();
      IPublisherBinder publisherBinder = IPublisherBinder$Stub.asInterface(reply.readStrongBinder());
      return publisherBinder;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public ISubscriptionBinder getSubscriptionInterface()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IAccessor");
      this.mRemote.transact(2, data, reply, 0);
      reply.readException();
      ISubscriptionBinder subscriptionBinder = ISubscriptionBinder$Stub.asInterface(reply.readStrongBinder());
      return subscriptionBinder;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public void setDummy(IDummy dummy)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IAccessor");
      // A null dummy is sent as a null binder, which the stub turns back into null through
      // asInterface.
      data.writeStrongBinder(dummy != null ? dummy.asBinder() : null);
      this.mRemote.transact(6, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
