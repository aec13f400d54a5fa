/*
 * Offers toggle, enable and disable choices for Wi-Fi under Integer keys, where enable and disable
 * reuse the WifiManager state constants; parseValue converts stored text back to an Integer.
 */
package app.collections;

import DorneRio.mainPackage.R;

import android.net.wifi.WifiManager;

import app.data.ListOfValues;

public final class WifiStateToggleLov extends ListOfValues {

    @Override
    public final Object parseValue(final String value) {
        return Integer.valueOf(value);
    }

    @Override
    public final void loadValues() {
        // -1 stands for toggling the current state
        this.addSortedValue(-1, R.string.wifi_state_toggle);
        this.addSortedValue(WifiManager.WIFI_STATE_ENABLED, R.string.lov_wifi_state_enabled);
        this.addSortedValue(WifiManager.WIFI_STATE_DISABLED, R.string.lov_wifi_state_disabled);
    }
}
