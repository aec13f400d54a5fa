/*
 * Keyword whose value is a text address for the last known location of one provider, GPS or
 * network, chosen by the type field. It reuses LocationKeyword's provider methods but overrides
 * the display name, tag and value so that they use the address resources instead of the map-link
 * ones. The id, permissions, provider name and provider label all switch on the same type.
 */
package app.keyword;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import java.util.ArrayList;

import app.core.AppHelpers;
import app.core.GisServices;
import app.core.AppLog;
import app.tasks.ActionUtils;

public final class LastLocationAddressKeyword extends LocationKeyword {
    /**
     * 0 selects GPS; any other value, including the 1 used in the registry, selects network.
     */
    public final int type;

    public LastLocationAddressKeyword(int providerType) {
        this.type = providerType;
    }

    @Override
    public final String getDisplayName() {
        return AppHelpers.getFormattedString(R.string.keyword_location_last_location_address_display, getProviderDisplayName());
    }

    @Override
    public final String getId() {
        switch (this.type) {
            case 0:
                return "Keyword-Address-Last-GPS-Location";
            default:
                return "Keyword-Address-Last-Network-Location";
        }
    }

    @Override
    public final ArrayList getRequiredPermissions() {
        switch (this.type) {
            case 0:
                // GPS needs fine location, and on Android 10 (Q) and later background location is
                // added to the same list; network needs only coarse location.
                ArrayList permissions = ActionUtils.singletonList("android.permission.ACCESS_FINE_LOCATION");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    permissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                }
                return permissions;
            default:
                return ActionUtils.singletonList("android.permission.ACCESS_COARSE_LOCATION");
        }
    }

    @Override
    public final String getTag() {
        return AppHelpers.getFormattedString(R.string.keyword_location_last_location_address_tag, getProviderDisplayName());
    }

    @Override
    public final String getValue(Context context) {
        try {
            Location location = GisServices.getLocationFromProvider(context, getLocationProvider());
            if (location != null) {
                String locationDescription = GisServices.getLocationDescription(context, location);
                if (locationDescription != null) {
                    return locationDescription;
                }
            }
        } catch (Exception e) {
            AppLog.error("Can't get last " + getLocationProvider() + " location", e);
        }
        return AppHelpers.getStringResource(R.string.keyword_location_address_value_unknown);
    }

    @Override
    public final String getLocationProvider() {
        switch (this.type) {
            case 0:
                return "gps";
            default:
                return "network";
        }
    }

    @Override
    public final String getProviderDisplayName() {
        switch (this.type) {
            case 0:
                return AppHelpers.getStringResource(R.string.keyword_gps_location_provider_name);
            default:
                return AppHelpers.getStringResource(R.string.keyword_network_location_provider_name);
        }
    }
}
