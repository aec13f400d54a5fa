/*
 * Connects the location search box to geocoding. While the user types, the listener either starts
 * an async address lookup or clears the suggestions. On submit, it moves the map to the suggestion
 * picked through the suggestion listener, using the radius field as the circle size.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import ixriNor.mainPackage.LocationPickerGoogleMapsV2Activity;

public final class LocationSearchListener implements SearchView.OnQueryTextListener {
    public final LocationPickerGoogleMapsV2Activity activity;

    public LocationSearchListener(LocationPickerGoogleMapsV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onQueryTextChange(String query) {
        LocationPickerGoogleMapsV2Activity activity = this.activity;
        activity.getClass();
        // Only queries of four or more characters start a lookup; shorter text replaces the
        // suggestions with an adapter built from no addresses.
        if (query.length() > 3) {
            new LocationAsyncTask(activity, 1).execute(new String[]{query});
            return true;
        }
        activity.searchView.setSuggestionsAdapter(AddressCursorAdapter.fromAddresses(activity, null));
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        LocationPickerGoogleMapsV2Activity activity = this.activity;
        activity.searchView.clearFocus();
        AddressCursorAdapter adapter = (AddressCursorAdapter) activity.searchView.getSuggestionsAdapter();
        // selectedPosition is set by the suggestion-click listener. Without it the method returns
        // false, which lets the SearchView run its default submit.
        if (adapter != null && adapter.selectedPosition > -1) {
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(adapter.selectedPosition);
            // Columns 2 and 3 of the suggestion cursor hold latitude and longitude.
            double latitude = cursor.getDouble(2);
            double longitude = cursor.getDouble(3);
            EditText editText = (EditText) activity.findViewById(R.id.txtProximityRadius);
            float radius = Float.NaN;
            try {
                radius = Float.valueOf(editText.getText().toString()).floatValue();
            } catch (NumberFormatException e) {
                // radius stays NaN when the text is not a number
            }
            // Casting a NaN radius to int gives 0, and "250.7" becomes 250. Coordinates are scaled
            // to microdegrees, for example 48.858 becomes 48858000.
            activity.moveMapToLocation((int) (latitude * 1E6), (int) (longitude * 1E6), (int) radius, true);
            return true;
        }
        return false;
    }
}
