/*
 * Carries one license authorization call. requestAuthorization sends the key, the client's
 * callback stub, the timeout and the extra string to the bound service, and the answer arrives
 * later through AuthorizeCallbackStub. LicenseClient.authorize posts it inside a RuleTask.
 */
package app.license;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.kddi.market.alml.lib.ALMLClient;

import app.core.ActivityLauncher;

public final class AuthorizeRequest {
    public final ActivityLauncher callback;
    public final LicenseClient client;
    public final String extra;
    public final String licenseKey;
    public final long timeout = 10;

    public AuthorizeRequest(LicenseClient client, ActivityLauncher callback, String licenseKey, String extra) {
        this.client = client;
        this.callback = callback;
        this.licenseKey = licenseKey;
        this.extra = extra;
    }

    public final void requestAuthorization() {
        ActivityLauncher activityLauncher = this.callback;
        LicenseClient licenseClient = this.client;
        try {
            licenseClient.service.authorizeLicense(this.licenseKey, licenseClient.callbackStub, this.timeout, this.extra);
        } catch (DeadObjectException e) {
            activityLauncher.onAuthorizeResult(-99, null, null);
            this.client.connectionStatus = ALMLClient.CONNECTION_STATUS.DISCONNECT;
        } catch (RemoteException e) {
            activityLauncher.onAuthorizeResult(-99, null, null);
        }
    }
}
