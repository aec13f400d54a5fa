/*
 * Background task for a map location picker, with two modes chosen at construction. In mode 0 it
 * gets the last location, trying getLastLocationFromPlayServices first and falling back to
 * GisServices.getLastKnownLocation, then centers the picker's map on it. In any other mode it
 * geocodes the first query string and gives the resulting AddressCursorAdapter to the activity's
 * search view as suggestions. doInBackground runs off the UI thread, and its return value reaches
 * onPostExecute on the UI thread, where it is cast according to the same mode.
 */
package app.listeners;

import ixriNor.mainPackage.AppContextHolder;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import ixriNor.mainPackage.LocationPickerGoogleMapsV2Activity;

import java.io.IOException;
import java.util.List;

import app.core.GisServices;
import app.core.AppLog;


public final class LocationAsyncTask extends AsyncTask {
    // 0 fetches the last known location, anything else searches locations by name
    public final int mode;
    public final LocationPickerGoogleMapsV2Activity activity;

    public LocationAsyncTask(LocationPickerGoogleMapsV2Activity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }


    @Override
    public final Object doInBackground(Object[] obj) {
        switch (this.mode) {
            case 0:
                Void[] voids = (Void[]) obj;
                Thread.currentThread().setName("GetLastKnownLocationAsyncTask");
                Location lastLocationFromPlayServices = GisServices.getLastLocationFromPlayServices(this.activity);
                if (lastLocationFromPlayServices == null) {
                    return GisServices.getLastKnownLocation(AppContextHolder.appContext, true);
                }
                return lastLocationFromPlayServices;
            default:
                // Only queries[0] is used, so the task must be executed with at least one String.
                String[] queries = (String[]) obj;
                Thread.currentThread().setName("SearchLocationAsyncTask");
                String address = queries[0];
                Geocoder geocoder = new Geocoder(this.activity);
                try {
                    // Asks the platform Geocoder for at most 10 matches.
                    List<android.location.Address> addresses = geocoder.getFromLocationName(address, 10);
                    // A null result and an empty list both fall through to the empty adapter
                    // below.
                    if (addresses != null && addresses.size() > 0) {
                        AppLog.debug("Found " + addresses.size() + " locations for \"" + address + "\"");
                        return AddressCursorAdapter.fromAddresses(this.activity, addresses);
                    }
                    AppLog.debug("Found no locations for \"" + address + "\"");
                } catch (IOException e) {
                }
                // Reached when there is no match or an IOException occurs, so both cases still
                // yield an adapter, built from a null list.
                return AddressCursorAdapter.fromAddresses(this.activity, null);
        }
    }


    @Override
    public final void onPostExecute(Object obj) {
        switch (this.mode) {
            case 0:
                Location location = (Location) obj;
                if (location != null) {
                    // Degrees become integer microdegrees, truncated toward zero by the cast: 12.5
                    // becomes 12500000.
                    int latitudeE6 = (int) (location.getLatitude() * 1000000.0);
                    int longitudeE6 = (int) (location.getLongitude() * 1000000.0);
                    // The accuracy is raised to at least 400: 25 gives 400 and 1200 stays 1200;
                    // the int cast drops any fraction.
                    int accuracy = (int) Math.max(location.getAccuracy(), 400.0f);
                    int defaultFlag = LocationPickerGoogleMapsV2Activity.defaultValue;
                    this.activity.moveMapToLocation(latitudeE6, longitudeE6, (float) accuracy, true);
                    return;
                }
                // A null location leaves the map where it is.
                return;
            default:
                // The cast relies on doInBackground's non-zero branch returning an
                // AddressCursorAdapter.
                this.activity.searchView.setSuggestionsAdapter((AddressCursorAdapter) obj);
                return;
        }
    }


    @Override
    public void onPreExecute() {
        // Only the search mode calls the superclass hook; mode 0 returns at once.
        switch (this.mode) {
            case 0:
                return;
            default:
                super.onPreExecute();
                return;
        }
    }
}
