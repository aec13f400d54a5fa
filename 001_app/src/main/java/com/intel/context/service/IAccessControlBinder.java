/*
 * Defines a Binder interface for managing access policies and checking credentials, with a
 * service-side Stub and a client-side Proxy. Proxy methods write an interface token and the
 * arguments, call transact with the method's code and read the reply. Stub.onTransact checks the
 * token, reads the same arguments, calls the implementation and writes the reply. Each reply holds
 * the no-exception header, the result, a flag of 1 and then the CFExceptionContainer, so both
 * sides must keep this field order. asInterface picks a direct local object or a Proxy.
 */
package com.intel.context.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAccessControlBinder extends IInterface{
	/**
	 * Policy Management
	 */
	boolean addPolicy(String role, String xacml, CFExceptionContainer exception) throws RemoteException;
	boolean removePolicy(String role, String xacml, CFExceptionContainer exception) throws RemoteException;
	PolicyMap getPolicies(String role, String xacml, CFExceptionContainer exception) throws RemoteException;
	
	/**
	 * Credential Evaluation
	 */
	boolean assertCredentials(int credentialType, byte[] credentials, CFExceptionContainer exception) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IAccessControlBinder {
		private static final String DESCRIPTOR = "com.intel.context.service.IAccessControlBinder";
		
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION and must match between Proxy and
		 * onTransact; reusing one would route a call to the wrong method.
		 */
		static final int TRANSACTION_addPolicy         = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_removePolicy      = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getPolicies       = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_assertCredentials = (IBinder.FIRST_CALL_TRANSACTION + 3);
		
		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface finds it when client
			// and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Cast an IBinder object into an IInterface object.
		 */
		public static IAccessControlBinder asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A local match is returned as is and called directly with no parceling; any other
			// binder is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IAccessControlBinder) {
				return (IAccessControlBinder) iin;
			}
			return new IAccessControlBinder.Stub.Proxy(obj);
		}
		
		/**
		 * Get the binder object for this IInterface.
		 */
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
				{
					// Answers the framework's descriptor query with the interface name.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_addPolicy:
				{
					// Throws SecurityException if the caller's token is not DESCRIPTOR, before any
					// argument is read.
					data.enforceInterface(DESCRIPTOR);
					String role = data.readString();
					String xacml = data.readString();
					// A new container for the implementation to fill; if setE is never called, its
					// flag stays false and only that flag is written back.
					CFExceptionContainer exception = new CFExceptionContainer();
					boolean _result = this.addPolicy(role, xacml, exception);
					reply.writeNoException();
					reply.writeInt((_result ? 1 : 0));
					// Always 1, so the Proxy always reads the container that follows.
					reply.writeInt(1);
					exception.writeToParcel(reply, 1);
					return true;
				}
				case TRANSACTION_removePolicy:
				{
					data.enforceInterface(DESCRIPTOR);
					String role = data.readString();
					String xacml = data.readString();
					CFExceptionContainer exception = new CFExceptionContainer();
					boolean _result = this.removePolicy(role, xacml, exception);
					reply.writeNoException();
					reply.writeInt((_result ? 1 : 0));
					reply.writeInt(1);
					exception.writeToParcel(reply, 1);
					return true;
				}
				case TRANSACTION_getPolicies:
				{
					data.enforceInterface(DESCRIPTOR);
					String role = data.readString();
					String xacml = data.readString();
					CFExceptionContainer exception = new CFExceptionContainer();
					PolicyMap _result = this.getPolicies(role, xacml, exception);
					reply.writeNoException();
					// A null PolicyMap is sent as a 0 flag with no body, and the Proxy returns
					// null for it.
					if ((_result != null)) {
						reply.writeInt(1);
						_result.writeToParcel(reply, 1);
					} else {
						reply.writeInt(0);
					}
					reply.writeInt(1);
					exception.writeToParcel(reply, 1);
					return true;
				}
				case TRANSACTION_assertCredentials:
				{
					data.enforceInterface(DESCRIPTOR);
					int credentialType = data.readInt();
					// Reads the array written by writeByteArray in the Proxy, giving null when the
					// client sent null.
					byte[] credentialData = data.createByteArray();
					CFExceptionContainer exception = new CFExceptionContainer();
					boolean _result = this.assertCredentials(credentialType, credentialData, exception);
					reply.writeNoException();
					reply.writeInt(_result ? 1 : 0);
					reply.writeInt(1);
					exception.writeToParcel(reply, 1);
					return true;
				}
			}
			
			// Codes not handled here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		static class Proxy implements IAccessControlBinder {
			private IBinder mRemote;
			
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			
			public IBinder asBinder() {
				return mRemote;
			}
			
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			/**
			 * Policy Management
			 */
			public boolean addPolicy(String role, String xacml, CFExceptionContainer exception) throws RemoteException {
				// Pooled parcels taken here are recycled in the finally block even when transact
				// or reading throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(role);
					_data.writeString(xacml);
					mRemote.transact(Stub.TRANSACTION_addPolicy, _data, _reply, 0);
					// Rethrows an exception the service reported in the reply header before any
					// result is read.
					_reply.readException();
					_result = 0 != _reply.readInt();
					// Reads the flag the Stub always writes as 1, then lets the caller's container
					// read the Boolean and the optional exception.
					if (0 != _reply.readInt()) {
						exception.readFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			public boolean removePolicy(String role, String xacml, CFExceptionContainer exception) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(role);
					_data.writeString(xacml);
					mRemote.transact(Stub.TRANSACTION_removePolicy, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
					if (0 != _reply.readInt()) {
						exception.readFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			public PolicyMap getPolicies(String role, String xacml, CFExceptionContainer exception) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				PolicyMap _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(role);
					_data.writeString(xacml);
					mRemote.transact(Stub.TRANSACTION_getPolicies, _data, _reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						// Rebuilds the map through PolicyMap's creator only when the Stub wrote 1.
						_result = PolicyMap.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
					if (0 != _reply.readInt()) {
						exception.readFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			/**
			 * Credential Evaluation
			 */
			public boolean assertCredentials(int credentialType, byte credentialData[], CFExceptionContainer exception) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(credentialType);
					// A null array is written as length -1, so createByteArray on the Stub side
					// yields null again.
					_data.writeByteArray(credentialData);
					mRemote.transact(Stub.TRANSACTION_assertCredentials, _data, _reply, 0);
					_reply.readException();
					_result = 0 != _reply.readInt();
					if (0 != _reply.readInt()) {
						exception.readFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
