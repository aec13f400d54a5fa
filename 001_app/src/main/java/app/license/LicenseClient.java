/*
 * Binds to the external market app's authorization service and issues license checks against it.
 * connect verifies the package is installed, starts and binds the service through
 * AlmlServiceConnection, and tracks the status. authorize posts an AuthorizeRequest that uses this
 * client's service and callback stub, and results return through AuthorizeCallbackStub to the
 * static pendingCallback.
 */
package app.license;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.service.IAppAuthorizeService;

import app.connection.AlmlServiceConnection;
import app.core.ActivityLauncher;

import app.trigger.RuleTask;

public final class LicenseClient {
    public final AuthorizeCallbackStub callbackStub;
    public final AlmlServiceConnection connection;
    public ALMLClient.CONNECTION_STATUS connectionStatus;
    public Context context;
    public final Handler handler;
    public IAppAuthorizeService service;
    /**
     * Set true after any bindService call in connect, even one that returned false.
     */
    public boolean bound;

    public static ActivityLauncher pendingCallback;
    public static final Object lock = new Object();

    public LicenseClient() {
        this.connectionStatus = ALMLClient.CONNECTION_STATUS.DISCONNECT;
        this.bound = false;
        this.connection = new AlmlServiceConnection(this);
        // new Handler() binds to the constructing thread's Looper, so the constructor needs a
        // thread with one, and authorize's tasks run on that thread.
        this.handler = new Handler();
        AuthorizeCallbackStub stub = new AuthorizeCallbackStub();
        stub.attachInterface(stub, "com.kddi.market.alml.service.IAppAuthorizeServiceCallback");
        this.callbackStub = stub;
    }

    public final void authorize(String licenseKey, ActivityLauncher callback, String extra) {
        this.handler.post(new RuleTask(this, new AuthorizeRequest(this, callback, licenseKey, extra)));
    }

    /**
     * Returns 0 when binding was accepted, -1 if the package is not installed, -2 on a
     * SecurityException from starting or binding, and -99 when bindService returns false.
     */
    public final int connect(Context context) {
        ALMLClient.CONNECTION_STATUS disconnected = ALMLClient.CONNECTION_STATUS.DISCONNECT;
        this.context = context;
        try {
            try {
                context.getPackageManager().getApplicationInfo("com.kddi.market", 0);
                Intent intent = new Intent(IAppAuthorizeService.class.getName());
                intent.setPackage("com.kddi.market");
                context.startService(intent);
                // Moves only from DISCONNECT, so a repeat connect leaves any other status
                // unchanged.
                if (disconnected == this.connectionStatus) {
                    this.connectionStatus = ALMLClient.CONNECTION_STATUS.CONNECTING;
                }
                Intent intent2 = new Intent(IAppAuthorizeService.class.getName());
                intent2.setPackage("com.kddi.market");
                // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if needed. A true
                // result means only that binding was requested; the connection itself is reported
                // later to AlmlServiceConnection.
                boolean bindService = context.bindService(intent2, this.connection, 1);
                this.bound = true;
                if (!bindService) {
                    this.connectionStatus = disconnected;
                }
                if (bindService) {
                    return 0;
                }
                return -99;
            } catch (SecurityException e) {
                this.connectionStatus = disconnected;
                return -2;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
