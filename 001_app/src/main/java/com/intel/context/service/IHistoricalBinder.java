package com.intel.context.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Contract for six history operations whose parcel layouts are fixed by the stub and proxy. Each
 * method takes a CFExceptionContainer that travels only in the reply, filled on the client side
 * after the call. Every method can throw RemoteException across processes.
 */
public interface IHistoricalBinder
  extends IInterface
{
  public abstract boolean cancelRecordContext(String id, CFExceptionContainer exceptionContainer)
    throws RemoteException;
  
  public abstract String createDataStore(DataStoreTuple dataStoreTuple, CFExceptionContainer exceptionContainer)
    throws RemoteException;
  
  public abstract String getDataSet(RecordTuple recordTuple, String value, CFExceptionContainer exceptionContainer)
    throws RemoteException;
  
  public abstract ItemList getStoredData(String id, CFExceptionContainer exceptionContainer)
    throws RemoteException;
  
  public abstract String recordContext(RecordTuple recordTuple, CFExceptionContainer exceptionContainer)
    throws RemoteException;
  
  public abstract boolean storeData(String id, Item item, CFExceptionContainer exceptionContainer)
    throws RemoteException;
}
