/*
 * When the map is ready, returns the camera's centre to the caller as microdegree extras with
 * RESULT_OK and closes the picker. The result is sent even when no centre is available, just
 * without coordinates.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;

import ixriNor.mainPackage.LocationPickerGoogleMapsV2Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public final class PickLocationResultCallback implements OnMapReadyCallback {
    public final LocationPickerGoogleMapsV2Activity activity;
    public final Intent resultIntent;

    public PickLocationResultCallback(LocationPickerGoogleMapsV2Activity activity, Intent intent) {
        this.activity = activity;
        this.resultIntent = intent;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        LatLng target = map.getCameraPosition().target;
        Intent intent = this.resultIntent;
        if (target != null) {
            // The cast truncates toward zero, so 48.8583 becomes 48858300.
            intent.putExtra("GeoPoint.Latitude", (int) (target.latitude * 1E6));
            intent.putExtra("GeoPoint.Longitude", (int) (target.longitude * 1E6));
        }
        Activity activity = this.activity;
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
