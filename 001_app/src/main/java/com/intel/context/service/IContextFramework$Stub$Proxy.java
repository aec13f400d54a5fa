/*
 * Client-side proxy for IContextFramework. Each method writes the interface token, sends a
 * blocking transaction with a code from 1 to 4 that must match IContextFramework$Stub, and checks
 * the returned status. Only getAccessor returns data, an IAccessor wrapped from the reply binder.
 * cleanAccessor sends an accessor's binder back to the service.
 */
package com.intel.context.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IContextFramework$Stub$Proxy
  implements IContextFramework
{
  private IBinder mRemote;
  
  IContextFramework$Stub$Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }
  
  public IBinder asBinder()
  {
    return this.mRemote;
  }
  
  public void cleanAccessor(IAccessor accessor)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IContextFramework");
      // The accessor travels as its underlying binder, so one obtained from getAccessor hands the
      // service back the binder it returned; null is sent as a null binder.
      data.writeStrongBinder(accessor != null ? accessor.asBinder() : null);
      this.mRemote.transact(3, data, reply, 0);
      // A remote exception surfaces here; calls with no return value still wait for the status and
      // check it.
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public void cleanUp()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IContextFramework");
      this.mRemote.transact(2, data, reply, 0);
      reply.readException();
      return;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getInterfaceDescriptor()
  {
    return "com.intel.context.service.IContextFramework";
  }
  
  public IAccessor getAccessor()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IContextFramework");
      this.mRemote.transact(1, data, reply, 0);
      reply.readException();
      // A null binder in the reply yields a null accessor rather than a proxy.
      IAccessor accessor = IAccessor$Stub.asInterface(reply.readStrongBinder());
      return accessor;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public void stopCAC()
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IContextFramework");
      this.mRemote.transact(4, data, reply, 0);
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
