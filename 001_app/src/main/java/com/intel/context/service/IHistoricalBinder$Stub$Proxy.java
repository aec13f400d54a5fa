/*
 * Client-side proxy for IHistoricalBinder. Each method writes its arguments, sends a blocking
 * transaction coded 1 to 6, and reads the reply in the order the stub writes it: status, return
 * value, then a presence flag and the exception container. The CFExceptionContainer argument is
 * never sent. It works as an out-parameter that the caller must pass non-null, filled from the
 * reply whenever the flag is nonzero, which the stub always sets. Parcelable arguments go as a 1
 * or 0 presence flag, followed by the object's fields when the flag is 1.
 */
package com.intel.context.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IHistoricalBinder$Stub$Proxy
  implements IHistoricalBinder
{
  private IBinder mRemote;
  
  IHistoricalBinder$Stub$Proxy(IBinder remote)
  {
    this.mRemote = remote;
  }
  
  public IBinder asBinder()
  {
    return this.mRemote;
  }
  
  public boolean cancelRecordContext(String id, CFExceptionContainer exceptionContainer)
    throws RemoteException
  {
    // Starts false so that only a nonzero reply int turns it true; a reply int of 1 returns true,
    // and 0 returns false.
    boolean result = false;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IHistoricalBinder");
      data.writeString(id);
      this.mRemote.transact(2, data, reply, 0);
      reply.readException();
      // Reads must follow the stub's write order: the result int first, then the container flag.
      if (reply.readInt() != 0) {
        result = true;
      }
      if (reply.readInt() != 0) {
        exceptionContainer.readFromParcel(reply);
      }
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String createDataStore(DataStoreTuple dataStoreTuple, CFExceptionContainer exceptionContainer)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IHistoricalBinder");
      // Nullable parcelable convention: flag 1 then the tuple's fields, or flag 0 alone, which the
      // stub reads back as a null tuple.
      if (dataStoreTuple != null)
      {
        data.writeInt(1);
        dataStoreTuple.writeToParcel(data, 0);
      }
      else
      {
        data.writeInt(0);
      }
      this.mRemote.transact(4, data, reply, 0);
      reply.readException();
      String str = reply.readString();
      if (reply.readInt() != 0) {
        exceptionContainer.readFromParcel(reply);
      }
      return str;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getDataSet(RecordTuple recordTuple, String value, CFExceptionContainer exceptionContainer)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IHistoricalBinder");
      if (recordTuple != null)
      {
        data.writeInt(1);
        recordTuple.writeToParcel(data, 0);
      }
      else
      {
        data.writeInt(0);
      }
      // The string follows the tuple to match the order the stub reads them in for code 6;
      // swapping them would misread both.
      data.writeString(value);
      this.mRemote.transact(6, data, reply, 0);
      reply.readException();
      String str = reply.readString();
      if (reply.readInt() != 0) {
        exceptionContainer.readFromParcel(reply);
      }
      return str;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String getInterfaceDescriptor()
  {
    return "com.intel.context.service.IHistoricalBinder";
  }
  
  public ItemList getStoredData(String id, CFExceptionContainer exceptionContainer)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IHistoricalBinder");
      data.writeString(id);
      this.mRemote.transact(3, data, reply, 0);
      reply.readException();
      // The stub writes flag 0 for a null list, so a null return here means the server method
      // returned null.
      ItemList itemList = reply.readInt() != 0 ? ItemList.CREATOR.createFromParcel(reply) : null;
      if (reply.readInt() != 0) {
        exceptionContainer.readFromParcel(reply);
      }
      return itemList;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public String recordContext(RecordTuple recordTuple, CFExceptionContainer exceptionContainer)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IHistoricalBinder");
      if (recordTuple != null)
      {
        data.writeInt(1);
        recordTuple.writeToParcel(data, 0);
      }
      else
      {
        data.writeInt(0);
      }
      this.mRemote.transact(1, data, reply, 0);
      reply.readException();
      String str = reply.readString();
      if (reply.readInt() != 0) {
        exceptionContainer.readFromParcel(reply);
      }
      return str;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  public boolean storeData(String id, Item item, CFExceptionContainer exceptionContainer)
    throws RemoteException
  {
    // Starts true and is cleared only when the reply int is 0, so any nonzero value, such as 1,
    // gives true.
    boolean result = true;
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.intel.context.service.IHistoricalBinder");
      data.writeString(id);
      if (item != null)
      {
        data.writeInt(1);
        // The id string was written before this flag and item, the order the stub reads them in
        // for code 5.
        item.writeToParcel(data, 0);
      }
      else
      {
        data.writeInt(0);
      }
      this.mRemote.transact(5, data, reply, 0);
      reply.readException();
      if (reply.readInt() == 0) {
        result = false;
      }
      if (reply.readInt() != 0) {
        exceptionContainer.readFromParcel(reply);
      }
      return result;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
