/*
 * Server-side base for IHistoricalBinder. onTransact checks the token and unpacks the arguments
 * for codes 1 to 6 in the order the proxy wrote them. It calls the subclass method with a fresh
 * CFExceptionContainer. It then writes the status, the result, a flag of 1 and the container.
 * Every handled call answers with the container whether or not the method put anything in it.
 * asInterface gives the local object for an in-process binder and a proxy otherwise.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IHistoricalBinder$Stub
  extends Binder
  implements IHistoricalBinder
{
  public IHistoricalBinder$Stub()
  {
    attachInterface(this, "com.intel.context.service.IHistoricalBinder");
  }
  
  public static IHistoricalBinder asInterface(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.intel.context.service.IHistoricalBinder");
    if ((localInterface == null) || (!(localInterface instanceof IHistoricalBinder))) {
      return new IHistoricalBinder$Stub$Proxy(binder);
    }
    return (IHistoricalBinder)localInterface;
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
      reply.writeString("com.intel.context.service.IHistoricalBinder");
      break;
    case 1: 
    {
      data.enforceInterface("com.intel.context.service.IHistoricalBinder");
      // A 0 flag means the caller passed null, so recordContext can receive a null tuple.
      RecordTuple recordTuple = data.readInt() != 0 ? RecordTuple.CREATOR.createFromParcel(data) : null;
      // A new container per call keeps one call's contents out of the next, and they reach the
      // caller only through the reply.
      CFExceptionContainer exceptionContainer = new CFExceptionContainer();
      String str = recordContext(recordTuple, exceptionContainer);
      reply.writeNoException();
      reply.writeString(str);
      // Always 1, so the proxy always calls readFromParcel on the caller's container.
      reply.writeInt(1);
      exceptionContainer.writeToParcel(reply, 1);
      break;
    }
    case 2: 
    {
      data.enforceInterface("com.intel.context.service.IHistoricalBinder");
      String id = data.readString();
      CFExceptionContainer exceptionContainer = new CFExceptionContainer();
      boolean cancelled = cancelRecordContext(id, exceptionContainer);
      reply.writeNoException();
      // The boolean travels as an int: true as 1, false as 0.
      reply.writeInt(cancelled ? 1 : 0);
      reply.writeInt(1);
      exceptionContainer.writeToParcel(reply, 1);
      break;
    }
    case 3: 
    {
      data.enforceInterface("com.intel.context.service.IHistoricalBinder");
      String id = data.readString();
      CFExceptionContainer exceptionContainer = new CFExceptionContainer();
      ItemList itemList = getStoredData(id, exceptionContainer);
      reply.writeNoException();
      // A null list is sent as flag 0 alone, and the proxy reads that back as null.
      if (itemList != null)
      {
        reply.writeInt(1);
        itemList.writeToParcel(reply, 1);
      }
      else
      {
        reply.writeInt(0);
      }
      reply.writeInt(1);
      exceptionContainer.writeToParcel(reply, 1);
      break;
    }
    case 4: 
    {
      data.enforceInterface("com.intel.context.service.IHistoricalBinder");
      DataStoreTuple dataStoreTuple = data.readInt() != 0 ? DataStoreTuple.CREATOR.createFromParcel(data) : null;
      CFExceptionContainer exceptionContainer = new CFExceptionContainer();
      String str = createDataStore(dataStoreTuple, exceptionContainer);
      reply.writeNoException();
      reply.writeString(str);
      reply.writeInt(1);
      exceptionContainer.writeToParcel(reply, 1);
      break;
    }
    case 5: 
    {
      data.enforceInterface("com.intel.context.service.IHistoricalBinder");
      String id = data.readString();
      // The item is read after the id because the proxy writes the id first.
      Item item = data.readInt() != 0 ? Item.CREATOR.createFromParcel(data) : null;
      CFExceptionContainer exceptionContainer = new CFExceptionContainer();
      boolean stored = storeData(id, item, exceptionContainer);
      reply.writeNoException();
      reply.writeInt(stored ? 1 : 0);
      reply.writeInt(1);
      exceptionContainer.writeToParcel(reply, 1);
      break;
    }
    case 6: 
    {
      data.enforceInterface("com.intel.context.service.IHistoricalBinder");
      RecordTuple recordTuple = data.readInt() != 0 ? RecordTuple.CREATOR.createFromParcel(data) : null;
      // The value string comes after the tuple, mirroring the write order in the proxy's
      // getDataSet.
      String value = data.readString();
      CFExceptionContainer exceptionContainer = new CFExceptionContainer();
      String dataSet = getDataSet(recordTuple, value, exceptionContainer);
      reply.writeNoException();
      reply.writeString(dataSet);
      reply.writeInt(1);
      exceptionContainer.writeToParcel(reply, 1);
      break;
    }
    default: 
      // Any other code, including unknown ones, goes to Binder's default handling.
      result = super.onTransact(code, data, reply, flags);
    }
    return result;
  }
}
