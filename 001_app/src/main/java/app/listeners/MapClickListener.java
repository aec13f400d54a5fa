/*
 * Handles a tap on the picker's map by moving the picker to the tapped point, using the radius
 * typed in the activity's txtProximityRadius field.
 */
package app.listeners;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.widget.EditText;

import ixriNor.mainPackage.LocationPickerGoogleMapsV2Activity;

import com.google.android.gms.maps.model.LatLng;

import app.core.AppLog;

public final class MapClickListener implements com.google.android.gms.maps.GoogleMap.OnMapClickListener {
    public final MapReadyClickListener host;

    public MapClickListener(MapReadyClickListener host) {
        super();
        this.host = host;
    }

    @Override
    public final void onMapClick(LatLng coords) {
        EditText txtProximityRadius = (EditText) this.host.activity.findViewById(R.id.txtProximityRadius);
        try {
            // Empty or non-numeric text throws NumberFormatException, which the handler below
            // answers by moving with a NaN radius.
            float radius = Float.valueOf(txtProximityRadius.getText().toString());
            LocationPickerGoogleMapsV2Activity activity = this.host.activity;
            // Coordinates go to moveMapToLocation as microdegrees, truncated by the int cast.
            int latitudeE6 = (int) (coords.latitude * 1000000.0);
            int longitudeE6 = (int) (coords.longitude * 1000000.0);
            int flag = LocationPickerGoogleMapsV2Activity.defaultValue;
            activity.moveMapToLocation(latitudeE6, longitudeE6, radius, false);
        } catch (NumberFormatException e) {
            this.host.activity.moveMapToLocation((int) (coords.latitude * 1000000.0), (int) (coords.longitude * 1000000.0), Float.NaN, false);
        } catch (Exception e) {
            // Any other exception is only logged, and the map is not moved.
            AppLog.log(LogServices.LogSeverity.Error, "Error setting map location when clicked", e);
        }
    }
}
