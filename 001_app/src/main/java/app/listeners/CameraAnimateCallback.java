/*
 * Animates a map's camera with a preset update once the map is ready.
 */
package app.listeners;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public final class CameraAnimateCallback implements OnMapReadyCallback {
    /**
     * The update is fixed at construction and applied only inside onMapReady.
     */
    public final CameraUpdate update;

    public CameraAnimateCallback(CameraUpdate cameraUpdate) {
        this.update = cameraUpdate;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        googleMap.animateCamera(this.update);
    }
}
