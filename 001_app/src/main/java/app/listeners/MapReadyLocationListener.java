/*
 * Map-ready callback used by MultiTextWatcher mode 0; it re-applies the current camera target
 * together with the number parsed from the text field.
 */
package app.listeners;

import ixriNor.mainPackage.LocationPickerGoogleMapsV2Activity;

public final class MapReadyLocationListener implements com.google.android.gms.maps.OnMapReadyCallback {
    public final MultiTextWatcher owner;
    public final float zoom;


    public MapReadyLocationListener(MultiTextWatcher list, float zoom) {
        this.owner = list;
        this.zoom = zoom;
    }


    @Override
    public final void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        com.google.android.gms.maps.model.LatLng target = map.getCameraPosition().target;
        // The watcher's target must be the picker activity; any other owner fails this cast.
        LocationPickerGoogleMapsV2Activity location = (LocationPickerGoogleMapsV2Activity) this.owner.target;
        int latitudeE6 = (int) (target.latitude * 1000000.0);
        int longitudeE6 = (int) (target.longitude * 1000000.0);
        // The parsed value fills the same float argument that MapClickListener fills with the
        // typed radius.
        float zoomValue = this.zoom;
        int flag = LocationPickerGoogleMapsV2Activity.defaultValue;
        location.moveMapToLocation(latitudeE6, longitudeE6, zoomValue, true);
    }
}
