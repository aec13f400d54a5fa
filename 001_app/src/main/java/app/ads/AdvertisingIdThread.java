/*
 * Worker thread that runs the manager's blocking load and then tells the manager's listener the
 * outcome, so the listener callbacks run on this thread rather than the main one.
 */
package app.ads;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class AdvertisingIdThread extends Thread {
    public final AdvertisingIdManager manager;

    public AdvertisingIdThread(AdvertisingIdManager advertisingIdManager) {
        this.manager = advertisingIdManager;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        AdvertisingIdManager advertisingIdManager = this.manager;
        advertisingIdManager.loadAdvertisingInfo();
        AdvertisingIdClient.Info info = AdvertisingIdManager.advertisingInfo;
        AdvertisingIdListener listener = advertisingIdManager.listener;
        if (info != null) {
            listener.onIdAvailable();
        } else {
            listener.onIdUnavailable();
        }
        // Logged after each background load, that is, after each uncached notify made from the
        // main thread.
        Log.w("AdvertisingIdManager", AdvertisingIdManager.class.getSimpleName().concat(" avoid using this class on main thread."));
    }
}
