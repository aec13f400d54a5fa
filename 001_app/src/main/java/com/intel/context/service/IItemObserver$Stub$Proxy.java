/*
 * Client proxy for an observer of items. Each method marshals its arguments behind the observer's
 * interface token and makes a blocking transaction whose code, 1 to 3, matches a case in
 * IItemObserver$Stub.onTransact. Nullable parcelable arguments are preceded by a presence int so
 * that null survives the trip.
 */
package com.intel.context.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IItemObserver$Stub$Proxy
	implements IItemObserver
{
	private IBinder mRemote;

	IItemObserver$Stub$Proxy(IBinder remote)
	{
		this.mRemote = remote;
	}

	public IBinder asBinder()
	{
		return this.mRemote;
	}

	public String getInterfaceDescriptor()
	{
		return "com.intel.context.service.IItemObserver";
	}

	public void itemReceived(Item item)
		throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.intel.context.service.IItemObserver");
			// Writes 1 and then the item, or just 0 for null; the stub reads the same int to
			// decide whether to unpack an Item.
			if (item != null)
			{
				data.writeInt(1);
				item.writeToParcel(data, 0);
			}
			else
			{
				data.writeInt(0);
			}
			this.mRemote.transact(1, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	public int getHash()
		throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.intel.context.service.IItemObserver");
			this.mRemote.transact(2, data, reply, 0);
			reply.readException();
			// The stub writes the hash right after the exception header, so it is the next int
			// here.
			int hash = reply.readInt();
			return hash;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	public void subscriptionStatus(DataSetIdent ident, CFSubscriptionState state)
		throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.intel.context.service.IItemObserver");
			// ident and state each get their own presence flag and must stay in this order, since
			// the stub reads ident before state.
			if (ident != null)
			{
				data.writeInt(1);
				ident.writeToParcel(data, 0);
			}
			else
			{
				data.writeInt(0);
			}
			if (state != null)
			{
				data.writeInt(1);
				state.writeToParcel(data, 0);
			}
			else
			{
				data.writeInt(0);
			}
			this.mRemote.transact(3, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}
}
