package app.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import app.license.LicenseClient;
import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.service.IAppAuthorizeService;

/**
 * The connection to the au Market licence service: keeps the bound service on the client.
 */
public final class AlmlServiceConnection implements ServiceConnection {
    public final LicenseClient client;
    public IAppAuthorizeService service;

    public AlmlServiceConnection(LicenseClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.service = IAppAuthorizeService.Stub.asInterface(binder);
        this.client.service = this.service;
        this.client.connectionStatus = ALMLClient.CONNECTION_STATUS.CONNECTED;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.service = null;
        this.client.service = null;
        this.client.connectionStatus = ALMLClient.CONNECTION_STATUS.DISCONNECT;
    }
}
