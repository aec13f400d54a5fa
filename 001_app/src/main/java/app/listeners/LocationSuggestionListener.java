/*
 * Handles a tapped address suggestion. It stores the tapped row in the adapter and submits that
 * row's text as the query, which triggers the search listener's submit path to move the map.
 */
package app.listeners;

import android.database.Cursor;

import androidx.appcompat.widget.SearchView;

import ixriNor.mainPackage.LocationPickerGoogleMapsV2Activity;

public final class LocationSuggestionListener implements SearchView.OnSuggestionListener {
    public final LocationPickerGoogleMapsV2Activity activity;

    public LocationSuggestionListener(LocationPickerGoogleMapsV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onSuggestionClick(int position) {
        LocationPickerGoogleMapsV2Activity activity = this.activity;
        AddressCursorAdapter adapter = (AddressCursorAdapter) activity.searchView.getSuggestionsAdapter();
        if (adapter != null) {
            // Recorded before setQuery so that the submit handler can read this row's coordinates.
            adapter.selectedPosition = position;
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(position);
            // Column 1 holds the address text; passing true submits it right away.
            activity.searchView.setQuery(cursor.getString(1), true);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onSuggestionSelect(int position) {
        // Returning false keeps the SearchView's default behaviour for keyboard selection.
        return false;
    }
}
