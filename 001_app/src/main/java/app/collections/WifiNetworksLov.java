/*
 * Builds a choice list of nearby Wi-Fi networks from the last scan results, keyed by BSSID with an
 * any-network entry first. It also offers a static lookup of a network's SSID by BSSID. Both paths
 * read AppContextHolder.appContext and the WifiManager, and both check for coarse or fine location
 * permission. parseValue keeps a saved BSSID that is absent from the scan by adding it with the
 * unavailable label.
 */
package app.collections;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import app.core.AppHelpers;
import app.core.AppLog;
import app.core.PermissionsHelper;
import app.data.ListOfValues;

public final class WifiNetworksLov extends ListOfValues {

    /**
     * Resolves Wifi network name from BSSID / MAC address
     *
     * @param bssid Network MAC address
     * @return Friendly Wifi network name, or the given BSSID when scan results may not be read
     */
    public static String findSsidByBssid(String bssid) {
        Context context = AppContextHolder.appContext;
        if (context != null) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {

                boolean locationPermission = PermissionsHelper.hasAnyPermission(AppContextHolder.appContext, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                if (!locationPermission) {
                    AppLog.log(LogServices.LogSeverity.Warning, "No permission to get wifi scan results");
                    // Without location permission, the BSSID itself is returned rather than the
                    // unavailable label.
                    return bssid;
                }

                List<ScanResult> results = wifi.getScanResults();
                if (results != null) {
                    for (ScanResult result : results) {
                        if (bssid != null && result != null) {
                            // The match ignores case, so AA and aa compare equal, and the SSID of
                            // the first matching result is returned.
                            if (result.BSSID != null && result.BSSID.compareToIgnoreCase(bssid) == 0) {
                                return result.SSID;
                            }
                        }
                    }
                }
            }

        }

        // Reached when the context or WifiManager is missing, the BSSID is null, or no scan result
        // matches.
        return AppHelpers.getStringResource(R.string.lov_available_wifi_networks_unavailable);
    }

    @Override
    public final Object parseValue(final String value) {
        String retVal = value;

        // A non-empty value that is not the [_-_] literal and is not yet a key is added with the
        // unavailable label, so a saved network outside the current scan still parses; any other
        // value that is not a key yields null.
        if ((value != null) && (value.length() > 0) && value.compareTo("[_-_]") != 0 && !getLOV().containsKey(value)) {
            this.addValue(value, AppHelpers.getStringResource(R.string.lov_available_wifi_networks_unavailable));
        } else if (!getLOV().containsKey(value)) {
            retVal = null;
        }

        return retVal;
    }

    @Override
    public final void loadValues() {
        this.addValue("<Any Network>", AppHelpers.getStringResource(R.string.lov_available_wifi_networks_any_network));

        Context context = AppContextHolder.appContext;
        if (context != null) {
            try {
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
                    WifiManager wifi = (WifiManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifi != null) {
                        boolean locationPermission = PermissionsHelper.hasAnyPermission(AppContextHolder.appContext, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                        // Missing permission is only logged, and the scan results are still read
                        // below.
                        if (!locationPermission) {
                            AppLog.log(LogServices.LogSeverity.Warning, "No permission to get wifi scan results");
                        }

                        List<ScanResult> results = wifi.getScanResults();
                        if (results != null) {
                            for (ScanResult result : results) {
                                // Each label shows the SSID followed by the BSSID in parentheses,
                                // with the BSSID as the key.
                                this.addValue(result.BSSID, result.SSID + " (" + result.BSSID + ")");
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure is logged and keeps the entries added so far, including the
                // any-network entry.
                AppLog.log(LogServices.LogSeverity.Error, "Error getting list of available Wifi networks", ex);
            }
        }
    }
}
