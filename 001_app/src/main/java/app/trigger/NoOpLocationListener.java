package app.trigger;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Receives network location updates requested only to wake the radio, so the cell information
 * is refreshed while the device sleeps. The locations themselves are not used.
 */
public final class NoOpLocationListener implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
