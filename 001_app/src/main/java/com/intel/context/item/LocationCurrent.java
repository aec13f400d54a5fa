/*
 * Current-location item holding an Android Location and a separate accuracy value, reported as the
 * LOCATION type.
 */
package com.intel.context.item;

import android.location.Location;

public final class LocationCurrent extends Item {

    private static final int INVALID_ACCURACY = -1;

    /**
     * Null until setLocation is called; the getter returns the same object that was passed in.
     */
    private Location mLocation = null;

    /**
     * Stays -1 until setAccuracy is called; this value is separate from, and never read from, the
     * Location's own accuracy.
     */
    private double mAccuracy = INVALID_ACCURACY;

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }

    public double getAccuracy() {
        return mAccuracy;
    }

    public void setAccuracy(double accuracy) {
        this.mAccuracy = accuracy;
    }

    @Override
    public String getContextType() {
        return ContextType.LOCATION.getIdentifier();
    }

}
