/*
 * Wakes threads waiting on GisServices.locationLock when the Google API client fails to connect,
 * so waiters are released on failure as well.
 */
package app.core;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class ApiConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener
{
    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult)
    {
        synchronized(GisServices.locationLock)
        {
            GisServices.locationLock.notifyAll();
        }
    }
}
