/*
 * Location keyword for the last known GPS or network position. It takes its display name, tag and
 * map-link value from LocationKeyword, and only maps its type to an id, permissions, provider name
 * and provider label.
 */
package app.keyword;

import DorneRio.mainPackage.R;

import android.os.Build;

import java.util.ArrayList;

import app.core.AppHelpers;
import app.tasks.ActionUtils;

public final class LastLocationKeyword extends LocationKeyword {
    /**
     * 0 means GPS; every other value falls through to network.
     */
    public final int type;

    public LastLocationKeyword(int providerType) {
        this.type = providerType;
    }

    @Override
    public final String getId() {
        switch (this.type) {
            case 0:
                return "Keyword-Last-GPS-Location";
            default:
                return "Keyword-Last-Network-Location";
        }
    }

    @Override
    public final ArrayList getRequiredPermissions() {
        switch (this.type) {
            case 0:
                // Fine location for GPS, plus background location on Android 10 (Q) or newer;
                // network needs only coarse location.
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
