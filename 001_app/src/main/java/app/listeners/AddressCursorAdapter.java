/*
 * Adapts a list of geocoded addresses into a cursor-backed list of plain text rows. The static
 * factory builds an in-memory cursor holding an id, the formatted address text and its
 * coordinates. newView creates a black-on-white text row, and bindView fills it with the text
 * column. selectedPosition is left for callers to track the chosen row, and it starts at -1 when
 * built through the factory.
 */
package app.listeners;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.location.Address;
import android.provider.BaseColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import app.core.GisServices;
import app.core.AppLog;

import java.util.List;

/**
 * Address cursor adapter.
 */
public final class AddressCursorAdapter extends CursorAdapter {

    /**
     * A field that is never assigned defaults to 0, so only adapters made by fromAddresses start
     * with no selection.
     */
    public int selectedPosition;

    /* -------------------------------------
     * Static methods
     * ------------------------------------- */

    /**
     * Construct cursor adapter from collection of addresses.
     * 
     * @param context
     *            Context
     * @param result
     *            Addresses to show
     * @return Cursor Adapter
     */
    public static AddressCursorAdapter fromAddresses(Context context, List<Address> result) {
        // Result fields
        final String[] fields = {
                BaseColumns._ID,
                "text",
                "lat", "lon",
        };

        // CursorAdapter needs an "_id" column, which BaseColumns._ID provides as the first field.
        MatrixCursor cursor = new MatrixCursor(fields);

        // A null list yields an empty cursor rather than an exception.
        if (result != null) {
            // Ids are row positions: three addresses get ids 0, 1 and 2.
            long id = 0;

            // Fill cursor values
            for (final Address address : result) {
                final String location = GisServices.formatAddress(address);

                // Values follow the field order, so column 1 is the text that bindView reads.
                final Object[] row = {
                        id, location, address.getLatitude(), address.getLongitude(),
                };

                cursor.addRow(row);
                AppLog.verbose(location);

                id++;
            }
        }

        // Create adapter around results
        AddressCursorAdapter adapter = new AddressCursorAdapter(context, cursor, 0);
        // -1 is used because 0 would already name the first row.
        adapter.selectedPosition = -1; // No selection at startup
        return adapter;
    }

    /* -------------------------------------
     * Overriden members
     * ------------------------------------- */

    @Override
    public final void bindView(View text, Context context, Cursor row) {
        ((TextView) text).setText(row.getString(1));
    }

    /**
     * Each row is a stock single-line list item.
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        TextView text = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        // Fixed colours make the row look the same whatever the theme.
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.WHITE);
        return text;
    }

    /* -------------------------------------
     * Constructor
     * ------------------------------------- */

    public AddressCursorAdapter(Context context, Cursor cursor, int flags) {
        // Flags are passed through unchanged; the factory uses 0.
        super(context, cursor, flags);
    }
}
