/*
 * Client proxy for registering and unregistering context sources with a remote publisher. Each
 * call writes its arguments behind the interface token, makes a blocking transaction with code 1
 * to 3 matching IPublisherBinder$Stub.onTransact, and reads back an optional boolean result
 * followed by the error container. A non-null container is required because the stub always sends
 * one.
 */
package com.intel.context.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IPublisherBinder$Stub$Proxy
	implements IPublisherBinder
{
	private IBinder mRemote;

	IPublisherBinder$Stub$Proxy(IBinder remote)
	{
		this.mRemote = remote;
	}

	public IBinder asBinder()
	{
		return this.mRemote;
	}

	public String getInterfaceDescriptor()
	{
		return "com.intel.context.service.IPublisherBinder";
	}

	public void RegisterContextSource(String name, ISourceAccess access, CFExceptionContainer container)
		throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.intel.context.service.IPublisherBinder");
			data.writeString(name);
			// Sends the source's binder so the remote side can call back into it; a null access is
			// sent as a null binder.
			IBinder accessBinder = null;
			if (access != null)
				accessBinder = access.asBinder();
			data.writeStrongBinder(accessBinder);
			this.mRemote.transact(1, data, reply, 0);
			reply.readException();
			// The stub always writes 1 and then the container, so this copies the remote error
			// state into the caller's container.
			if (reply.readInt() != 0)
				container.readFromParcel(reply);
			return;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	public boolean RegisterNewContextSource(String first, String second, String third, CFExceptionContainer container)
		throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.intel.context.service.IPublisherBinder");
			// The three strings must keep this order, since the stub reads them back by position
			// into the same parameters.
			data.writeString(first);
			data.writeString(second);
			data.writeString(third);
			this.mRemote.transact(2, data, reply, 0);
			reply.readException();
			// The boolean result comes before the container flag, matching the order in which the
			// stub writes them.
			int value = reply.readInt();
			boolean result = false;
			if (value != 0)
				result = true;
			if (reply.readInt() != 0)
				container.readFromParcel(reply);
			return result;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	public boolean UnregisterNewContextSource(String name, CFExceptionContainer container)
		throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.intel.context.service.IPublisherBinder");
			data.writeString(name);
			this.mRemote.transact(3, data, reply, 0);
			reply.readException();
			int value = reply.readInt();
			boolean result = false;
			if (value != 0)
				result = true;
			if (reply.readInt() != 0)
				container.readFromParcel(reply);
			return result;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}
}
