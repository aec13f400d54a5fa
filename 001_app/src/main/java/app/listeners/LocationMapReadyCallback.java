/*
 * Draws the picked location on a ready map and moves the camera there. It converts integer
 * microdegrees to a LatLng, clears old overlays, and adds a marker. If the activity uses a
 * proximity radius, it also adds a translucent blue circle. With fitBounds set, the camera frames
 * a square box around the point; otherwise it only recentres.
 */
package app.listeners;

import android.graphics.Color;

import ixriNor.mainPackage.LocationPickerGoogleMapsV2Activity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import app.core.AppLog;

public final class LocationMapReadyCallback implements OnMapReadyCallback {
    public final LocationPickerGoogleMapsV2Activity activity;
    /**
     * Stored as degrees times one million, so 48858000 stands for 48.858 degrees.
     */
    public final int latitudeE6;
    public final int longitudeE6;
    public final float radius;
    public final boolean fitBounds;

    public LocationMapReadyCallback(LocationPickerGoogleMapsV2Activity activity, int latitudeE6, int longitudeE6, float radius, boolean fitBounds) {
        this.activity = activity;
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
        this.radius = radius;
        this.fitBounds = fitBounds;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        if (map != null) {
            double latDegrees = this.latitudeE6 / 1E6;
            double lngDegrees = this.longitudeE6 / 1E6;
            LatLng center = new LatLng(latDegrees, lngDegrees);
            map.clear();
            LocationPickerGoogleMapsV2Activity activity = this.activity;
            float radius = this.radius;
            // A NaN radius means no radius was entered, so no circle is drawn.
            if (activity.hasProximityRadius && !Float.isNaN(radius)) {
                CircleOptions circle = new CircleOptions();
                circle.center(center);
                // The Maps API takes the circle radius in metres.
                circle.radius(radius);
                circle.fillColor(Color.argb(40, 0, 0, 255));
                circle.strokeColor(Color.BLUE);
                circle.strokeWidth(1.0F);
                map.addCircle(circle);
            }
            MarkerOptions marker = new MarkerOptions();
            marker.position(center);
            map.addMarker(marker);

            if (fitBounds) {
                activity.getClass();
                double boundsRadius = radius;
                // Frames at least 400 m, so a tiny or missing radius still gives a usable zoom.
                if (radius < 400 || Float.isNaN(radius)) {
                    boundsRadius = 400;
                }
                // Angular distance on the earth's surface (radius 6371 km)
                double angularDistance = (boundsRadius * 1.1) / 1000 / 6371.0;
                // Longitude is divided by the cosine of the latitude, so the box keeps the same
                // ground width away from the equator. At 60 degrees the cosine is 0.5, so the
                // longitude span doubles.
                double lon = Math.toDegrees(angularDistance / Math.cos(Math.toRadians(center.latitude)));
                double lat = Math.toDegrees(angularDistance);
                LatLng southwest = new LatLng(center.latitude - lat, center.longitude - lon);
                LatLng northeast = new LatLng(center.latitude + lat, center.longitude + lon);
                LatLngBounds latLngBounds = new LatLngBounds(southwest, northeast);
                AppLog.verbose("center=" + center + ", retval=" + latLngBounds);
                double width = activity.getResources().getDisplayMetrics().widthPixels;
                // Padding is 10 percent of the screen width, for example 108 px on a 1080 px wide
                // display.
                activity.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, (int) (width * 0.1)));
                AppLog.verbose("Animating map camera to bounds success (" + latLngBounds + ")");
            } else {
                activity.getClass();
                activity.animateCamera(CameraUpdateFactory.newLatLng(center));
                AppLog.verbose("Animating map camera to location success");
            }
        }
    }
}
