/*
 * Server-side base for IAccessor, whose concrete subclass supplies the six methods. onTransact
 * decodes each incoming binder call by its code, checks the interface token and runs the matching
 * method. It then writes the status followed by any returned binder. asInterface is the client
 * entry point: it gives the local object for an in-process binder and a proxy otherwise.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IAccessor$Stub
  extends Binder
  implements IAccessor
{
  public IAccessor$Stub()
  {
    // Registering the descriptor makes queryLocalInterface on this binder return this object,
    // which lets asInterface skip the proxy for callers in the same process.
    attachInterface(this, "com.intel.context.service.IAccessor");
  }
  
  public static IAccessor asInterface(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.intel.context.service.IAccessor");
    // A binder from another process, or a local interface registered under this descriptor that is
    // not an IAccessor, gets wrapped in a proxy.
    if ((localInterface == null) || (!(localInterface instanceof IAccessor))) {
      return new IAccessor$Stub$Proxy(binder);
    }
    return (IAccessor)localInterface;
  }
  
  public IBinder asBinder()
  {
    return this;
  }
  
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean result = true;
    switch (code)
    {
    // IBinder.INTERFACE_TRANSACTION
    case 1598968902: 
      reply.writeString("com.intel.context.service.IAccessor");
      break;
    case 1: 
    {
      data.enforceInterface("com.intel.context.service.IAccessor");
      IIdentifierQueryBinder identifierQueryBinder = getIdentifierQueryInterfaceBinder();
      // The status goes first because the proxy calls readException before reading the binder; a
      // null result is sent as a null binder.
      reply.writeNoException();
      reply.writeStrongBinder(identifierQueryBinder != null ? identifierQueryBinder.asBinder() : null);
      break;
    }
    case 2: 
    {
      data.enforceInterface("com.intel.context.service.IAccessor");
      ISubscriptionBinder subscriptionBinder = getSubscriptionInterface();
      reply.writeNoException();
      reply.writeStrongBinder(subscriptionBinder != null ? subscriptionBinder.asBinder() : null);
      break;
    }
    case 3: 
    {
      data.enforceInterface("com.intel.context.service.IAccessor");
      IAccessControlBinder accessControlBinder = getAccessControlInterface();
      reply.writeNoException();
      reply.writeStrongBinder(accessControlBinder != null ? accessControlBinder.asBinder() : null);
      break;
    }
    case 4: 
    {
      data.enforceInterface("com.intel.context.service.IAccessor");
      IPublisherBinder publisherBinder = getPublisherInterface();
      reply.writeNoException();
      reply.writeStrongBinder(publisherBinder != null ? publisherBinder.asBinder() : null);
      break;
    }
    case 5: 
    {
      data.enforceInterface("com.intel.context.service.IAccessor");
      IHistoricalBinder historicalBinder = getHistoricalInterface();
      reply.writeNoException();
      reply.writeStrongBinder(historicalBinder != null ? historicalBinder.asBinder() : null);
      break;
    }
    case 6: 
      data.enforceInterface("com.intel.context.service.IAccessor");
      // The incoming binder is wrapped, or a null passed through, before it reaches setDummy; only
      // the status is written back.
      setDummy(IDummy$Stub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    default: 
      // Unknown codes fall to Binder's default handling, whose return value tells the caller
      // whether the code was understood.
      result = super.onTransact(code, data, reply, flags);
    }
    return result;
  }
}
