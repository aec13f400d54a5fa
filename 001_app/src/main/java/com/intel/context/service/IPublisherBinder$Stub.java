/*
 * Server side of the publisher interface. A subclass implements the three registration methods,
 * and onTransact turns each transaction code into a call on them. Every call gets its own
 * CFExceptionContainer, and the result and container are written back in the order the proxy reads
 * them. asInterface picks a direct reference or a proxy depending on whether the binder is local.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IPublisherBinder$Stub extends Binder
	implements IPublisherBinder
{
	public IPublisherBinder$Stub()
	{
		// Makes queryLocalInterface return this object, so asInterface in the same process
		// bypasses marshalling.
		attachInterface(this, "com.intel.context.service.IPublisherBinder");
	}

	public static IPublisherBinder asInterface(IBinder binder)
	{
		IPublisherBinder result;
		if (binder == null)
			result = null;
		else
		{
			IInterface localInterface = binder.queryLocalInterface("com.intel.context.service.IPublisherBinder");
			if ((localInterface != null) && ((localInterface instanceof IPublisherBinder)))
				result = (IPublisherBinder)localInterface;
			else
				result = new IPublisherBinder$Stub$Proxy(binder);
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
		boolean handled = true;
		switch (code)
		{
		case 1:
		{
			data.enforceInterface("com.intel.context.service.IPublisherBinder");
			String name = data.readString();
			// Wraps the caller's binder so the implementation can call the source through
			// ISourceAccess; a null binder gives a null access.
			ISourceAccess access = ISourceAccess$Stub.asInterface(data.readStrongBinder());
			CFExceptionContainer container = new CFExceptionContainer();
			RegisterContextSource(name, access, container);
			reply.writeNoException();
			reply.writeInt(1);
			container.writeToParcel(reply, 1);
			break;
		}
		case 2:
		{
			data.enforceInterface("com.intel.context.service.IPublisherBinder");
			String first = data.readString();
			String second = data.readString();
			String third = data.readString();
			CFExceptionContainer container = new CFExceptionContainer();
			boolean registered = RegisterNewContextSource(first, second, third, container);
			reply.writeNoException();
			// Booleans travel as ints, 1 for true and 0 for false, which the proxy decodes as
			// nonzero or zero.
			reply.writeInt(registered ? 1 : 0);
			// A presence flag of 1 is always written because the container is never null here.
			reply.writeInt(1);
			container.writeToParcel(reply, 1);
			break;
		}
		case 3:
		{
			data.enforceInterface("com.intel.context.service.IPublisherBinder");
			String name = data.readString();
			CFExceptionContainer container = new CFExceptionContainer();
			boolean unregistered = UnregisterNewContextSource(name, container);
			reply.writeNoException();
			reply.writeInt(unregistered ? 1 : 0);
			reply.writeInt(1);
			container.writeToParcel(reply, 1);
			break;
		}
		// interface descriptor query
		case 1598968902:
			reply.writeString("com.intel.context.service.IPublisherBinder");
			break;
		default:
			// Codes other than the three calls and the descriptor query fall through to Binder's
			// own handling.
			handled = super.onTransact(code, data, reply, flags);
			break;
		}
		return handled;
	}
}
