// Stand-in for the au Market licence service interface (AIDL of the carrier store, which can't be had
// here): the client side the app binds to. A test's stand-in service answers through the callback.
package com.kddi.market.alml.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppAuthorizeService extends IInterface {
    void authorizeLicense(String licenseKey, IAppAuthorizeServiceCallback callback, long timeout, String extra) throws RemoteException;

    abstract class Stub extends Binder implements IAppAuthorizeService {
        public static final String DESCRIPTOR = "com.kddi.market.alml.service.IAppAuthorizeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAppAuthorizeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAppAuthorizeService) {
                return (IAppAuthorizeService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                String licenseKey = data.readString();
                IBinder callbackBinder = data.readStrongBinder();
                long timeout = data.readLong();
                String extra = data.readString();
                IInterface callback = callbackBinder == null ? null
                        : callbackBinder.queryLocalInterface("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
                authorizeLicense(licenseKey, (IAppAuthorizeServiceCallback) callback, timeout, extra);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements IAppAuthorizeService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void authorizeLicense(String licenseKey, IAppAuthorizeServiceCallback callback, long timeout, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(licenseKey);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeLong(timeout);
                    data.writeString(extra);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
