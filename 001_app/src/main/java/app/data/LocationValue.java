/*
 * A geographic point with an enabled flag and a radius, where NaN in either coordinate marks it as
 * undefined. It is stored as four comma-separated fields (latitude, longitude, enabled, radius).
 * setFromString reverses that, rejoining numbers that were written with a decimal comma.
 */
package app.data;

import DorneRio.mainPackage.R;

import android.location.Location;

import app.core.AppHelpers;
import app.tasks.ActionUtils;

public final class LocationValue {
    public double latitude;
    public boolean enabled;
    public double longitude;
    public float radius;

    /**
     * Starts undefined, with a radius of 10.
     */
    public LocationValue() {
        this.latitude = Double.NaN;
        this.longitude = Double.NaN;
        this.enabled = true;
        this.radius = 10.0f;
    }

    /**
     * Coordinates arrive in millionths of a degree, so 37500000 becomes 37.5.
     */
    public LocationValue(int latitudeE6, int longitudeE6) {
        this.latitude = ((double) latitudeE6) / 1000000.0d;
        this.longitude = ((double) longitudeE6) / 1000000.0d;
        this.enabled = true;
        this.radius = 10.0f;
    }

    public final String getDisplayString() {
        if (!isUndefined()) {
            return String.format("(%.6f, %.6f)", new Object[]{Double.valueOf(this.latitude), Double.valueOf(this.longitude)});
        }
        return AppHelpers.getStringResource(R.string.trigger_desc_location_not_defined);
    }

    public final boolean isUndefined() {
        return Double.isNaN(this.latitude) || Double.isNaN(this.longitude);
    }

    /**
     * Each %f field keeps six decimals in the default locale; clearing writes NaN coordinates but
     * keeps the flag and radius.
     */
    public final String serialize(boolean clearCoordinates) {
        if (!clearCoordinates) {
            return String.format("%f,%f,%s,%f", new Object[]{Double.valueOf(this.latitude), Double.valueOf(this.longitude), Boolean.toString(this.enabled), Float.valueOf(this.radius)});
        }
        return String.format("%f,%f,%s,%f", new Object[]{Double.valueOf(Double.NaN), Double.valueOf(Double.NaN), Boolean.toString(this.enabled), Float.valueOf(this.radius)});
    }

    public final void setFromString(String serializedValue) {
        try {
            // Numbers written with a decimal comma split into extra parts
            String[] parts = AppHelpers.splitString(serializedValue, ",");
            // Only part counts of 4, 5 and 7 are accepted; any other count leaves every field
            // unchanged. Five parts arise when only the radius has a decimal comma, so
            // "NaN,NaN,true,10,000000" gives a radius of 10.0. Seven parts arise when all three
            // numbers have one, so "37,500000,-122,100000,true,10,000000" gives 37.5 and -122.1.
            if (parts.length == 4) {
                this.latitude = Double.valueOf(parts[0]).doubleValue();
                this.longitude = Double.valueOf(parts[1]).doubleValue();
                this.enabled = Boolean.valueOf(parts[2]).booleanValue();
                this.radius = Float.valueOf(parts[3]).floatValue();
            } else if (parts.length == 5) {
                this.latitude = Double.valueOf(parts[0]).doubleValue();
                this.longitude = Double.valueOf(parts[1]).doubleValue();
                this.enabled = Boolean.valueOf(parts[2]).booleanValue();
                this.radius = Float.valueOf(parts[3] + "." + parts[4]).floatValue();
            } else if (parts.length == 7) {
                this.latitude = Double.valueOf(parts[0] + "." + parts[1]).doubleValue();
                this.longitude = Double.valueOf(parts[2] + "." + parts[3]).doubleValue();
                this.enabled = Boolean.valueOf(parts[4]).booleanValue();
                this.radius = Float.valueOf(parts[5] + "." + parts[6]).floatValue();
            }
        } catch (Exception e) {
            // Coordinates become undefined on error, but enabled and radius may already hold newly
            // parsed values.
            ActionUtils.logError("Error deserializing location data {p_serializedValue=", serializedValue, "}", e);
            this.longitude = Double.NaN;
            this.latitude = Double.NaN;
        }
    }

    @Override
    public final String toString() {
        return serialize(false);
    }

    public LocationValue(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.enabled = true;
        this.radius = 10.0f;
    }

    /**
     * An undefined location leaves the new Location's coordinates at their initial values rather
     * than NaN.
     */
    public final Location toLocation(String provider) {
        Location location = new Location(provider);
        if (!isUndefined()) {
            location.setLatitude(this.latitude);
            location.setLongitude(this.longitude);
        }
        return location;
    }
}
