/*
 * Receiving side of the item observer interface. A subclass implements the three callbacks, and
 * onTransact maps each transaction code to one of them, rebuilding parcelable arguments from the
 * request. asInterface gives a direct reference for an in-process binder and a proxy otherwise.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IItemObserver$Stub extends Binder
	implements IItemObserver
{
	public IItemObserver$Stub()
	{
		// Lets queryLocalInterface return this object, so in-process callers of asInterface get it
		// directly.
		attachInterface(this, "com.intel.context.service.IItemObserver");
	}

	public static IItemObserver asInterface(IBinder binder)
	{
		IItemObserver result;
		if (binder == null)
			result = null;
		else
		{
			IInterface localInterface = binder.queryLocalInterface("com.intel.context.service.IItemObserver");
			if ((localInterface != null) && ((localInterface instanceof IItemObserver)))
				result = (IItemObserver)localInterface;
			else
				result = new IItemObserver$Stub$Proxy(binder);
		}
		return result;
	}

	public IBinder asBinder()
	{
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		throws RemoteException
	{
		boolean handled;
		switch (code)
		{
		case 1:
		{
			data.enforceInterface("com.intel.context.service.IItemObserver");
			// A 0 presence flag means the proxy sent null, so no Item is read from the parcel.
			Item item = data.readInt() != 0 ? Item.CREATOR.createFromParcel(data) : null;
			itemReceived(item);
			reply.writeNoException();
			handled = true;
			break;
		}
		case 2:
		{
			data.enforceInterface("com.intel.context.service.IItemObserver");
			int hash = getHash();
			reply.writeNoException();
			reply.writeInt(hash);
			handled = true;
			break;
		}
		case 3:
		{
			data.enforceInterface("com.intel.context.service.IItemObserver");
			// Reads ident's flag and body before state's, mirroring the proxy's write order;
			// reading them out of order would misparse the parcel.
			DataSetIdent ident = data.readInt() != 0 ? DataSetIdent.CREATOR.createFromParcel(data) : null;
			CFSubscriptionState state = null;
			if (data.readInt() != 0)
				state = CFSubscriptionState.CREATOR.createFromParcel(data);
			subscriptionStatus(ident, state);
			reply.writeNoException();
			handled = true;
			break;
		}
		// interface descriptor query
		case 1598968902:
			reply.writeString("com.intel.context.service.IItemObserver");
			handled = true;
			break;
		default:
			// Unknown codes go to Binder's default handling, and its boolean decides whether the
			// call counts as handled.
			handled = super.onTransact(code, data, reply, flags);
			break;
		}
		return handled;
	}
}
