/*
 * Static helpers that forward location events to a LocationListenerCompat; a batch of locations
 * becomes one onLocationChanged call per location, in list order.
 */
package app.platform.bridge;

import android.location.Location;
import android.os.Bundle;

import androidx.core.location.LocationListenerCompat;

import java.util.List;

/**
 * Default handlers for LocationListenerCompat callbacks; only the batched
 * location callback does any work, the others are no-ops.
 */
public abstract class LocationListenerBridge {

    public static void notifyStatusChanged(LocationListenerCompat listener, int status) {
    }

    public static void notifyLocationsReceived(LocationListenerCompat listener, List<Location> locations) {
        // An empty list makes no calls; a null list throws NullPointerException.
        for (Location l : locations) {
            listener.onLocationChanged(l);
        }
    }

    public static void notifyProviderEnabled(LocationListenerCompat listener, String provider) {
    }

    public static void notifyProviderDisabled(LocationListenerCompat listener, String provider) {
    }

    public static void notifyProviderStatusChanged(LocationListenerCompat listener, String provider, int status, Bundle extras) {
    }
}
