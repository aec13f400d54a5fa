// Stand-in for Google Play's licensing service (the licence server can't be had here): a bound
// service that answers every licence check with NOT_LICENSED (0x1). Tests register it for the action
// "com.android.vending.licensing.ILicensingService"; no answer ever grants a licence.
package com.android.vending.licensing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import licensing.ILicenseResultListener;
import licensing.ILicensingService;

public class RefusingLicensingService extends Service {
    public static final int NOT_LICENSED = 0x1;

    @Override
    public IBinder onBind(Intent intent) {
        return new ILicensingService.Stub() {
            @Override
            public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
                listener.verifyLicense(NOT_LICENSED, null, null);
            }
        };
    }
}
