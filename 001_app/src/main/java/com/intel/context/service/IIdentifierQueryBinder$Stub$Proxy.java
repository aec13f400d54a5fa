/*
 * Client side of a binder interface for querying identifiers. Each call packs its arguments into a
 * pooled Parcel behind the interface token and sends a blocking transaction whose code, 1 to 5,
 * selects the matching case in IIdentifierQueryBinder$Stub.onTransact. It then unpacks the reply
 * in exactly the order the stub writes it. Calls that take a CFExceptionContainer get it back
 * filled from the reply, so the caller must pass a non-null container.
 */
package com.intel.context.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

class IIdentifierQueryBinder$Stub$Proxy
	implements IIdentifierQueryBinder
{
	/**
	 * Binder of the remote object; every call transacts on it, and asBinder hands it back
	 * unchanged.
	 */
	private IBinder mRemote;

	IIdentifierQueryBinder$Stub$Proxy(IBinder remote)
	{
		this.mRemote = remote;
	}

	public IBinder asBinder()
	{
		return this.mRemote;
	}

	public String getInterfaceDescriptor()
	{
		return "com.intel.context.service.IIdentifierQueryBinder";
	}

	public List<String> getContextList(CFExceptionContainer container)
		throws RemoteException
	{
		ArrayList<String> contextList;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.intel.context.service.IIdentifierQueryBinder");
			// Flags 0 make the call synchronous, so the reply is fully written when transact
			// returns.
			this.mRemote.transact(1, data, reply, 0);
			// Rethrows an exception the remote side wrote into the reply; it must be read first
			// because the stub writes the exception header before any result.
			reply.readException();
			// Yields null if the stub wrote a null list.
			contextList = reply.createStringArrayList();
			// The stub always writes 1 and then the container; a 0 here would leave the caller's
			// container untouched.
			if (reply.readInt() != 0)
				container.readFromParcel(reply);
		}
		finally
		{
			// Both parcels go back to the pool even if transact or a read throws; all results are
			// read out before this runs.
			reply.recycle();
			data.recycle();
		}
		return contextList;
	}

	public boolean identifierExists(String identifier)
		throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.intel.context.service.IIdentifierQueryBinder");
			data.writeString(identifier);
			this.mRemote.transact(2, data, reply, 0);
			reply.readException();
			boolean exists = false;
			int value = reply.readInt();
			if (value != 0)
				exists = true;
			return exists;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	public IdentifierInfo getIdentifierInfo(String identifier, CFExceptionContainer container)
		throws RemoteException
	{
		IdentifierInfo info;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.intel.context.service.IIdentifierQueryBinder");
			data.writeString(identifier);
			this.mRemote.transact(3, data, reply, 0);
			reply.readException();
			// A leading 0 means the server returned null, so no IdentifierInfo follows; the
			// container flag is read only after the info, matching the stub's write order.
			info = reply.readInt() != 0 ? IdentifierInfo.CREATOR.createFromParcel(reply) : null;
			if (reply.readInt() != 0)
				container.readFromParcel(reply);
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
		return info;
	}

	public void addIdentifierObserver(IIdentifierObserver observer, CFExceptionContainer container)
		throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.intel.context.service.IIdentifierQueryBinder");
			// A null observer is sent as a null binder, which the stub turns back into a null
			// observer.
			data.writeStrongBinder(observer != null ? observer.asBinder() : null);
			this.mRemote.transact(4, data, reply, 0);
			reply.readException();
			if (reply.readInt() != 0)
				container.readFromParcel(reply);
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	public void removeIdentifierObserver(IIdentifierObserver observer, CFExceptionContainer container)
		throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.intel.context.service.IIdentifierQueryBinder");
			data.writeStrongBinder(observer != null ? observer.asBinder() : null);
			this.mRemote.transact(5, data, reply, 0);
			reply.readException();
			if (reply.readInt() != 0)
				container.readFromParcel(reply);
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}
}
