/*
 * Shared base for location keywords: subclasses name a provider and its label, and this class
 * builds the display name, tag and value from them. The value is either a map link with
 * coordinates, the fix time and the accuracy, or an unknown-location message that names the
 * provider.
 */
package app.keyword;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.location.Location;
import android.text.format.Time;

import app.core.AppHelpers;
import app.core.GisServices;
import app.core.AppLog;

public abstract class LocationKeyword extends Keyword {
    @Override
    public String getDisplayName() {
        return AppHelpers.getFormattedString(R.string.keyword_location_last_location_display, getProviderDisplayName());
    }

    @Override
    public String getTag() {
        return AppHelpers.getFormattedString(R.string.keyword_location_last_location_tag, getProviderDisplayName());
    }

    @Override
    public String getValue(Context context) {
        String uri;
        try {
            Location location = GisServices.getLocationFromProvider(context, getLocationProvider());
            if (location != null) {
                Time time = new Time();
                time.set(location.getTime());
                time.normalize(true);
                Object[] valueArgs = new Object[3];
                // Coordinates get six decimals, and commas are replaced because some locales use a
                // decimal comma, e.g. 48,858400 becomes 48.858400; otherwise the comma would break
                // the lat,lon query.
                uri = "https://maps.google.com/maps?q=" + String.format("%.6f", Double.valueOf(location.getLatitude())).replaceAll(",", ".") + "," + String.format("%.6f", Double.valueOf(location.getLongitude())).replaceAll(",", ".");
                valueArgs[0] = uri;
                valueArgs[1] = time.format("%d/%m/%Y %H:%M:%S");
                // Accuracy is shown with one decimal, e.g. 12.34 gives 12.3.
                valueArgs[2] = String.format("%.1f", Float.valueOf(location.getAccuracy()));
                return AppHelpers.getFormattedString(R.string.keyword_location_value, valueArgs);
            }
        } catch (Exception e) {
            AppLog.error("Can't get last " + getLocationProvider() + " location", e);
        }
        // Reached when the location is null or fetching it threw.
        Object[] unknownArgs = new Object[1];
        unknownArgs[0] = getProviderDisplayName();
        return AppHelpers.getFormattedString(R.string.keyword_location_value_unknown, unknownArgs);
    }

    public abstract String getLocationProvider();

    public abstract String getProviderDisplayName();
}
