/*
 * Once the map is ready, registers a MapClickListener, which reaches the picker activity through
 * this object's activity field.
 */
package app.listeners;

import ixriNor.mainPackage.LocationPickerGoogleMapsV2Activity;

import com.google.android.gms.maps.GoogleMap;

public final class MapReadyClickListener implements com.google.android.gms.maps.OnMapReadyCallback {
    public final LocationPickerGoogleMapsV2Activity activity;

    public MapReadyClickListener(LocationPickerGoogleMapsV2Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        // A null map leaves taps unhandled.
        if (map != null) {
            map.setOnMapClickListener(new MapClickListener(this));
        }
    }
}
