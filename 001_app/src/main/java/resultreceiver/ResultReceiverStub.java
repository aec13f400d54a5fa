/*
 * Receiving side of the result binder. It registers itself under DESCRIPTOR and turns an incoming
 * transaction 1 into a call to the wrapped ResultReceiver's send.
 */
package resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.os.ResultReceiver;

public final class ResultReceiverStub extends Binder implements ResultReceiverInterface {

    public static final int DEFAULT = 0;

    public final ResultReceiver receiver;

    public ResultReceiverStub(ResultReceiver receiver) {
        this.receiver = receiver;
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public final void send(int resultCode, Bundle resultData) {
        receiver.send(resultCode, resultData);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        // Codes 1 through 16777215 form the user transaction range, from FIRST_CALL_TRANSACTION to
        // LAST_CALL_TRANSACTION, so their data must begin with the matching interface token.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface(DESCRIPTOR);
        }

        // INTERFACE_TRANSACTION
        if (code == 1598968902) {
            reply.writeString(DESCRIPTOR);
            return true;
        }

        switch (code) {
            case 1: {
                // Reads the layout that the proxy writes: the result code, then a 0 or 1 flag,
                // then the Bundle when the flag is 1.
                send(
                        data.readInt(),
                        data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null
                );
                return true;
            }
            default: {
                // Any other code falls through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
