/*
 * Server side of the subscription binder: a subclass implements the three methods, and onTransact
 * decodes each incoming Parcel, calls the matching method and writes the reply in the layout the
 * proxy reads back. asInterface returns the object itself when the binder is local to the process,
 * and otherwise wraps the binder in a proxy.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ISubscriptionBinder$Stub extends Binder implements
		ISubscriptionBinder {
	static final String DESCRIPTOR = "com.intel.context.service.ISubscriptionBinder";
	/**
	 * The proxy sends these same constants, so each code pairs with exactly one case in
	 * onTransact.
	 */
	static final int TRANSACTION_addItemObserver = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_removeItemObserver = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_removeAllItemObservers = (IBinder.FIRST_CALL_TRANSACTION + 2);

	public ISubscriptionBinder$Stub() {
		// Registers this object under DESCRIPTOR so queryLocalInterface can return it within the
		// same process.
		attachInterface(this, DESCRIPTOR);
	}

	public static ISubscriptionBinder asInterface(IBinder obj) {
		ISubscriptionBinder in;
		if ((obj == null)) {
			in = null;
		} else {
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// In the same process, calls go straight to the object with no parceling.
			if (((iin != null) && (iin instanceof ISubscriptionBinder))) {
				in = (ISubscriptionBinder) iin;
			} else {
				in = new ISubscriptionBinder$Stub$Proxy(obj);
			}
		}
		return in;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// The descriptor query is answered without enforceInterface.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		}
		boolean result;
		switch (code) {
		case TRANSACTION_addItemObserver: {
			// Checks the token written by writeInterfaceToken and throws SecurityException if it
			// does not match.
			data.enforceInterface(DESCRIPTOR);
			IItemObserver _arg0 = IItemObserver$Stub
					.asInterface(data.readStrongBinder());
			SubscriptionTuplet _arg1;
			if ((0 != data.readInt())) {
				_arg1 = SubscriptionTuplet.CREATOR.createFromParcel(data);
			} else {
				_arg1 = null;
			}
			// The proxy does not send an error container, so a fresh one is made here for the
			// method to fill.
			CFExceptionContainer _arg2 = new CFExceptionContainer();
			DataSetIdent _result = addItemObserver(_arg0, _arg1, _arg2);
			reply.writeNoException();
			if ((_result != null)) {
				reply.writeInt(1);
				_result.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			// The container is always written behind a flag of 1, even if nothing was set in it.
			reply.writeInt(1);
			_arg2.writeToParcel(reply, 1);
			result = true;
			return result;
		}
		// Switch order does not matter; unknown codes break out to super.onTransact below.
		default:
			break;
		case TRANSACTION_removeItemObserver: {
			data.enforceInterface(DESCRIPTOR);
			IItemObserver _arg0 = IItemObserver$Stub.asInterface(data
					.readStrongBinder());
			DataSetIdent _arg1;
			if ((0 != data.readInt())) {
				_arg1 = DataSetIdent.CREATOR.createFromParcel(data);
			} else {
				_arg1 = null;
			}
			CFExceptionContainer _arg2 = new CFExceptionContainer();
			boolean _result = removeItemObserver(_arg0, _arg1, _arg2);
			reply.writeNoException();
			reply.writeInt((_result ? 1 : 0));
			reply.writeInt(1);
			_arg2.writeToParcel(reply, 1);
			result = true;
			return result;
		}
		case TRANSACTION_removeAllItemObservers: {
			data.enforceInterface(DESCRIPTOR);
			IItemObserver _arg0 = IItemObserver$Stub.asInterface(data
					.readStrongBinder());
			CFExceptionContainer _arg1 = new CFExceptionContainer();
			boolean _result = removeAllItemObservers(_arg0, _arg1);
			reply.writeNoException();
			reply.writeInt((_result ? 1 : 0));
			reply.writeInt(1);
			_arg1.writeToParcel(reply, 1);
			result = true;
			return result;
		}
		}
		return super.onTransact(code, data, reply, flags);
	}
}
