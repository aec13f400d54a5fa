/*
 * Server-side base for IContextFramework. onTransact checks the token, sends codes 1 to 4 to the
 * subclass's methods and writes the status, plus the accessor binder for getAccessor. asInterface
 * returns the local object for an in-process binder and an IContextFramework$Stub$Proxy otherwise.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IContextFramework$Stub
  extends Binder
  implements IContextFramework
{
  public IContextFramework$Stub()
  {
    attachInterface(this, "com.intel.context.service.IContextFramework");
  }
  
  public static IContextFramework asInterface(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.intel.context.service.IContextFramework");
    // Both remote binders and a local interface of another type end up wrapped in a proxy.
    if ((localInterface == null) || (!(localInterface instanceof IContextFramework))) {
      return new IContextFramework$Stub$Proxy(binder);
    }
    return (IContextFramework)localInterface;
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
      reply.writeString("com.intel.context.service.IContextFramework");
      break;
    case 1: 
    {
      data.enforceInterface("com.intel.context.service.IContextFramework");
      IAccessor accessor = getAccessor();
      reply.writeNoException();
      // Status first, then the binder, matching the proxy's readException-then-readStrongBinder
      // order.
      reply.writeStrongBinder(accessor != null ? accessor.asBinder() : null);
      break;
    }
    case 2: 
      data.enforceInterface("com.intel.context.service.IContextFramework");
      cleanUp();
      reply.writeNoException();
      break;
    case 3: 
      data.enforceInterface("com.intel.context.service.IContextFramework");
      // If the binder belongs to an IAccessor$Stub in this process, asInterface yields that object
      // itself rather than a proxy before cleanAccessor sees it.
      cleanAccessor(IAccessor$Stub.asInterface(data.readStrongBinder()));
      reply.writeNoException();
      break;
    case 4: 
      data.enforceInterface("com.intel.context.service.IContextFramework");
      stopCAC();
      reply.writeNoException();
      break;
    default: 
      // Codes outside 1 to 4 and the descriptor query are left to Binder's default handling.
      result = super.onTransact(code, data, reply, flags);
    }
    return result;
  }
}
