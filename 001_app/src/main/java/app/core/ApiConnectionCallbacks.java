/*
 * Wakes every thread waiting on GisServices.locationLock when the Google API client connects or is
 * suspended; on suspension it also drops the shared GisServices.apiClient reference.
 */
package app.core;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ApiConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks
{
    @Override
    public final void onConnected(Bundle bnd) {
        synchronized(GisServices.locationLock)
        {
            GisServices.locationLock.notifyAll();
        }

    }

    @Override
    public final void onConnectionSuspended(int cause) {
        synchronized(GisServices.locationLock)
        {
            GisServices.locationLock.notifyAll();
        }

        GisServices.apiClient = null;
    }
}
