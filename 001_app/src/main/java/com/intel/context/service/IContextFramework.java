package com.intel.context.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Contract for the top-level service: hand out an IAccessor, release one, and two calls that take
 * no arguments and return nothing.
 */
public interface IContextFramework
  extends IInterface
{
  public abstract void cleanAccessor(IAccessor accessor)
    throws RemoteException;
  
  public abstract void cleanUp()
    throws RemoteException;
  
  public abstract IAccessor getAccessor()
    throws RemoteException;
  
  public abstract void stopCAC()
    throws RemoteException;
}
