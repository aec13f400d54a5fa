/*
 * Lists the device's calendars by id and display name, read from the calendar content provider.
 * When the app context is missing or READ_CALENDAR is not granted, the list stays empty.
 * parseValue keeps the stored id as a string.
 */
package app.collections;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import app.core.AppLog;
import app.core.PermissionsHelper;
import app.data.ListOfValues;

public final class CalendarLov extends ListOfValues {

    @Override
    public final Object parseValue(final String value) {
        return value;
    }

    @Override
    public final void loadValues() {
        Context context = AppContextHolder.appContext;
        if (context != null) {

            Cursor calendars = null;
            if (PermissionsHelper.hasPermission(context, Manifest.permission.READ_CALENDAR)) {
                calendars = context.getContentResolver().query(
                        CalendarContract.Calendars.CONTENT_URI,
                        new String[]{CalendarContract.Calendars._ID, // 0
                                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, // 1
                        }, null, null, null);
            }
            if (calendars != null) {
                try {
                    while (calendars.moveToNext()) {
                        // Column 0 is the calendar _ID, used as the key, and column 1 is the
                        // display name, used as the label, matching the projection order above.
                        addValue(calendars.getString(0), calendars.getString(1));
                    }
                    calendars.close();
                } catch (Exception e) {
                    // An error while reading rows is logged, and the entries already added are
                    // kept.
                    AppLog.log(LogServices.LogSeverity.Error, "Error getting calendar details", e);
                }
            }
        }
    }
}
