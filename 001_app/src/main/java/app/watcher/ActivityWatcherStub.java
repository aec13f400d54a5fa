/*
 * Receives binder transactions for the activity-watcher interface and forwards them to the
 * subclass's IActivityWatcher methods. onTransact checks the interface token on call transactions,
 * answers interface queries with the descriptor, reads one argument for each known call and hands
 * unknown codes to Binder.
 */
package app.watcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.IActivityWatcher;

/** Binder stub for the android.app.IActivityWatcher interface. */
public abstract class ActivityWatcherStub extends Binder implements IActivityWatcher {

    /**
     * Must match the token the caller writes into the parcel, or enforceInterface rejects the
     * transaction.
     */
    private static final String DESCRIPTOR = "android.app.IActivityWatcher";
    private static final int TRANSACTION_activityResuming = 1;
    private static final int TRANSACTION_closingSystemDialogs = 2;

    public ActivityWatcherStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() { return this; }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // INTERFACE_TRANSACTION lies outside this range, so the descriptor query below is answered
        // without a token check.
        if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        switch (code) {
            case INTERFACE_TRANSACTION -> { reply.writeString(DESCRIPTOR); return true; }
            // Neither call writes a reply.
            case TRANSACTION_activityResuming -> {
                ((IActivityWatcher) this).activityResuming(data.readInt());
                return true;
            }
            case TRANSACTION_closingSystemDialogs -> {
                ((IActivityWatcher) this).closingSystemDialogs(data.readString());
                return true;
            }
            default -> { return super.onTransact(code, data, reply, flags); }
        }
    }
}
