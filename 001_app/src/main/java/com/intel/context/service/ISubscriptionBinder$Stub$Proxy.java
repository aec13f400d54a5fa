/*
 * Client side of the subscription binder interface: each method packs its arguments into a pooled
 * Parcel, sends it to the remote object under that method's transaction code, and unpacks the
 * reply. A request holds the interface token, then the observer's binder or null, then, where
 * there is one, a 1 or 0 presence flag followed by the parcelable. A reply holds the exception
 * header, a result int (for addItemObserver a presence flag followed by a DataSetIdent), then a
 * flag and the error container's fields.
 */
package com.intel.context.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ISubscriptionBinder$Stub$Proxy implements ISubscriptionBinder {
	/**
	 * Remote binder that every transaction goes through; asBinder returns it as is.
	 */
	private IBinder mRemote;

	ISubscriptionBinder$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	public String getInterfaceDescriptor() {
		return ISubscriptionBinder$Stub.DESCRIPTOR;
	}

	@Override
	public DataSetIdent addItemObserver(IItemObserver observer,
			SubscriptionTuplet subscriptionTuple,
			CFExceptionContainer cfError) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		DataSetIdent _result;
		try {
			_data.writeInterfaceToken(ISubscriptionBinder$Stub.DESCRIPTOR);
			_data
					.writeStrongBinder((observer != null ? observer.asBinder()
							: null));
			if ((subscriptionTuple != null)) {
				_data.writeInt(1);
				subscriptionTuple.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			// With flags 0 the call blocks until the remote side has written the reply.
			mRemote.transact(ISubscriptionBinder$Stub.TRANSACTION_addItemObserver, _data, _reply, 0);
			// Rethrows an exception the remote side wrote, before any result is read.
			_reply.readException();
			// A flag of 0 means the remote method returned null.
			if ((0 != _reply.readInt())) {
				_result = DataSetIdent.CREATOR.createFromParcel(_reply);
			} else {
				_result = null;
			}
			if ((0 != _reply.readInt())) {
				// The stub always writes a flag of 1 here, so cfError must be non-null; it is
				// filled in place.
				cfError.readFromParcel(_reply);
			}
		} finally {
			// Both parcels go back to the pool in finally, even when transact throws.
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public boolean removeItemObserver(IItemObserver observer,
			DataSetIdent dataSet, CFExceptionContainer cfError)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken(ISubscriptionBinder$Stub.DESCRIPTOR);
			_data
					.writeStrongBinder((observer != null ? observer.asBinder()
							: null));
			if ((dataSet != null)) {
				_data.writeInt(1);
				dataSet.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			mRemote.transact(ISubscriptionBinder$Stub.TRANSACTION_removeItemObserver, _data, _reply,
					0);
			_reply.readException();
			// Any nonzero int counts as true.
			if ((0 != _reply.readInt())) {
				_result = true;
			} else {
				_result = false;
			}
			if ((0 != _reply.readInt())) {
				cfError.readFromParcel(_reply);
			}
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	@Override
	public boolean removeAllItemObservers(IItemObserver observer,
			CFExceptionContainer cfError) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result;
		try {
			_data.writeInterfaceToken(ISubscriptionBinder$Stub.DESCRIPTOR);
			_data
					.writeStrongBinder((observer != null ? observer.asBinder()
							: null));
			// Only the token and the observer are sent; this call has no data set argument.
			mRemote.transact(ISubscriptionBinder$Stub.TRANSACTION_removeAllItemObservers, _data,
					_reply, 0);
			_reply.readException();
			if ((0 != _reply.readInt())) {
				_result = true;
			} else {
				_result = false;
			}
			if ((0 != _reply.readInt())) {
				cfError.readFromParcel(_reply);
			}
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}
}
