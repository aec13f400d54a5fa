/*
 * Receives callbacks from the external authorization service over Binder. The service calls
 * onTransact with a transaction code, and the matching branch checks the interface token,
 * unmarshals the arguments and writes a success reply. A license result ends in
 * onAuthorizeLicenseResult, which hands result, token and data to the static
 * LicenseClient.pendingCallback. LicenseClient creates one stub and attaches it under the
 * interface descriptor, and AuthorizeRequest passes it to the service.
 */
package app.license;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.kddi.market.alml.service.IAppAuthorizeServiceCallback;

import java.util.Map;

import app.core.ActivityLauncher;

public final class AuthorizeCallbackStub extends Binder implements IAppAuthorizeServiceCallback {
    @Override
    public final IBinder asBinder() {
        // The stub is itself the Binder, so the service holds this object and calls back into
        // onTransact.
        return this;
    }

    @Override
    public final void onAuthorizeLicenseResult(int result, String token, String data, Map map) {
        // Runs on a binder thread, not the main one. The static is read once so the null check and
        // the call see the same reference, and with no callback set the result is dropped.
        ActivityLauncher callback = LicenseClient.pendingCallback;
        if (callback != null) {
            callback.onAuthorizeResult(result, token, data);
        }
    }

    /**
     * This and the empty handlers below only satisfy the interface; onTransact never calls them.
     */
    @Override
    public final void onConfirmReceiptResult(int result, String token, String data, Map map) {
    }

    @Override
    public final void onGetAuOneTokenResult(int result, String token, String data, Map map) {
    }

    @Override
    public final void onGetEZNumberResult(int result, String number, Map map) {
    }

    @Override
    public final void onIssueReceiptResult(int result, String token, String data, Map map) {
    }

    @Override
    public final void onJoinMonthlyAccountResult(int result, Map map) {
    }

    @Override
    public final void onResignMonthlyAccountResult(int result, Map map) {
    }

    @Override
    public final void onSetItemValidityResult(int result, Map map) {
    }

    @Override
    public final void onUpdateReceiptResult(int result, String token, String data, Map map) {
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result;
        // INTERFACE_TRANSACTION
        if (code == 1598968902) {
            // The descriptor written here must match the one given to attachInterface and
            // enforceInterface, since callers compare it to identify the interface.
            reply.writeString("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
            result = true;
            return result;
        }
        // Only the license result is forwarded; the other callbacks are read and discarded.
        switch (code) {
            case 1:
                // enforceInterface throws SecurityException if the caller wrote a different
                // interface token, before any argument is read.
                data.enforceInterface("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
                // Reads must follow the caller's write order of int, string, string, map; the
                // values go on as result, token and data.
                int method = data.readInt();
                String authorizeId = data.readString();
                String order = data.readString();
                // The map is unmarshalled with this class's loader so custom value types resolve,
                // but onAuthorizeLicenseResult does not forward it.
                Map map = data.readHashMap(AuthorizeCallbackStub.class.getClassLoader());
                this.onAuthorizeLicenseResult(method, authorizeId, order, map);
                // writeNoException writes the success header that the calling proxy reads before
                // returning; these methods return nothing, so nothing follows it.
                reply.writeNoException();
                result = true;
                break;
            case 2:
                // Even a discarded callback reads its arguments in full and writes a success
                // reply, so the caller sees a normal return.
                data.enforceInterface("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
                data.readInt();
                data.readHashMap(AuthorizeCallbackStub.class.getClassLoader());
                reply.writeNoException();
                result = true;
                break;
            case 3:
                data.enforceInterface("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
                data.readInt();
                data.readHashMap(AuthorizeCallbackStub.class.getClassLoader());
                reply.writeNoException();
                result = true;
                break;
            case 4:
                data.enforceInterface("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
                data.readInt();
                data.readString();
                data.readString();
                data.readHashMap(AuthorizeCallbackStub.class.getClassLoader());
                reply.writeNoException();
                result = true;
                break;
            case 5:
                data.enforceInterface("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
                data.readInt();
                data.readString();
                data.readString();
                data.readHashMap(AuthorizeCallbackStub.class.getClassLoader());
                reply.writeNoException();
                result = true;
                break;
            case 6:
                data.enforceInterface("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
                data.readInt();
                data.readString();
                data.readString();
                data.readHashMap(AuthorizeCallbackStub.class.getClassLoader());
                reply.writeNoException();
                result = true;
                break;
            case 7:
                data.enforceInterface("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
                data.readInt();
                data.readHashMap(AuthorizeCallbackStub.class.getClassLoader());
                reply.writeNoException();
                result = true;
                break;
            case 8:
                data.enforceInterface("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
                data.readInt();
                data.readString();
                data.readHashMap(AuthorizeCallbackStub.class.getClassLoader());
                reply.writeNoException();
                result = true;
                break;
            case 9:
                data.enforceInterface("com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
                data.readInt();
                data.readString();
                data.readString();
                data.readHashMap(AuthorizeCallbackStub.class.getClassLoader());
                reply.writeNoException();
                result = true;
                break;
            default:
                // Unknown codes go to Binder.onTransact, which handles the system codes it knows
                // and returns false otherwise.
                result = super.onTransact(code, data, reply, flags);
                break;
        }
        return result;
    }
}
