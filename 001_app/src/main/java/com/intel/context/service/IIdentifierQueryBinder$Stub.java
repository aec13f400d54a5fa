/*
 * Server side of the identifier query interface. A concrete subclass supplies the five query and
 * observer methods, and onTransact decodes each incoming transaction code, calls the matching
 * method and writes the result back in the order the proxy reads it. asInterface lets callers use
 * the same interface type whether the binder lives in their own process or another one.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class IIdentifierQueryBinder$Stub extends Binder
	implements IIdentifierQueryBinder
{
	public IIdentifierQueryBinder$Stub()
	{
		// Registers this object under the descriptor so that queryLocalInterface on it returns
		// this, letting asInterface skip marshalling for in-process callers.
		attachInterface(this, "com.intel.context.service.IIdentifierQueryBinder");
	}

	public static IIdentifierQueryBinder asInterface(IBinder binder)
	{
		IIdentifierQueryBinder result;
		if (binder == null)
			result = null;
		else
		{
			IInterface localInterface = binder.queryLocalInterface("com.intel.context.service.IIdentifierQueryBinder");
			// A local match is used directly; any other binder, including one from another
			// process, is wrapped in a proxy that marshals each call.
			if ((localInterface != null) && ((localInterface instanceof IIdentifierQueryBinder)))
				result = (IIdentifierQueryBinder)localInterface;
			else
				result = new IIdentifierQueryBinder$Stub$Proxy(binder);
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
			// Checks the token written by the proxy's writeInterfaceToken; a different descriptor
			// makes it throw SecurityException before any argument is read.
			data.enforceInterface("com.intel.context.service.IIdentifierQueryBinder");
			// A fresh container for each call collects whatever the implementation reports; it is
			// always sent back with a presence flag of 1, so the proxy always reads it.
			CFExceptionContainer container = new CFExceptionContainer();
			List<String> contextList = getContextList(container);
			reply.writeNoException();
			reply.writeStringList(contextList);
			reply.writeInt(1);
			container.writeToParcel(reply, 1);
			break;
		}
		case 2:
		{
			data.enforceInterface("com.intel.context.service.IIdentifierQueryBinder");
			String identifier = data.readString();
			boolean exists = identifierExists(identifier);
			reply.writeNoException();
			reply.writeInt(exists ? 1 : 0);
			break;
		}
		case 3:
		{
			data.enforceInterface("com.intel.context.service.IIdentifierQueryBinder");
			String identifier = data.readString();
			CFExceptionContainer container = new CFExceptionContainer();
			IdentifierInfo info = getIdentifierInfo(identifier, container);
			reply.writeNoException();
			// The presence int lets a null result cross the boundary; the proxy reads 0 as null.
			if (info != null)
			{
				reply.writeInt(1);
				info.writeToParcel(reply, 1);
			}
			else
			{
				reply.writeInt(0);
			}
			reply.writeInt(1);
			container.writeToParcel(reply, 1);
			break;
		}
		case 4:
		{
			data.enforceInterface("com.intel.context.service.IIdentifierQueryBinder");
			IIdentifierObserver observer = IIdentifierObserver$Stub.asInterface(data.readStrongBinder());
			CFExceptionContainer container = new CFExceptionContainer();
			addIdentifierObserver(observer, container);
			reply.writeNoException();
			reply.writeInt(1);
			container.writeToParcel(reply, 1);
			break;
		}
		case 5:
		{
			data.enforceInterface("com.intel.context.service.IIdentifierQueryBinder");
			IIdentifierObserver observer = IIdentifierObserver$Stub.asInterface(data.readStrongBinder());
			CFExceptionContainer container = new CFExceptionContainer();
			removeIdentifierObserver(observer, container);
			reply.writeNoException();
			reply.writeInt(1);
			container.writeToParcel(reply, 1);
			break;
		}
		// interface descriptor query
		case 1598968902:
			reply.writeString("com.intel.context.service.IIdentifierQueryBinder");
			break;
		default:
			// Any other code goes to Binder's own handling, whose result is returned so the caller
			// learns whether the code was known.
			handled = super.onTransact(code, data, reply, flags);
			break;
		}
		return handled;
	}
}
