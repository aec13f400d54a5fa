/*
 * Caller-side proxy that packs a result into a Parcel and sends it to the remote binder as
 * transaction 1, in the layout that ResultReceiverStub.onTransact reads.
 */
package resultreceiver;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ResultReceiverProxy implements ResultReceiverInterface {

    public IBinder remote;

    @Override
    public final void send(int resultCode, Bundle resultData) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // Layout: the interface token, then the result code, then either 1 followed by the
            // Bundle or 0 when there is no Bundle.
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(resultCode);
            if (resultData != null) {
                data.writeInt(1);
                resultData.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Flag 1 is FLAG_ONEWAY, so the call returns without waiting and needs no reply
            // parcel.
            remote.transact(
                    1,
                    data,
                    null,
                    1);
        } finally {
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
