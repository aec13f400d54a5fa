/*
 * Maps the four WifiManager states (enabled, disabled, enabling and disabling) to string
 * resources, keyed by the platform constants; parseValue reads a stored key back as an Integer and
 * throws NumberFormatException for non-numeric text.
 */
package app.collections;

import DorneRio.mainPackage.R;

import android.net.wifi.WifiManager;

import app.data.ListOfValues;

public final class WifiStateLov extends ListOfValues {

    @Override
    public final Object parseValue(final String value) {
        return Integer.valueOf(value);
    }

    @Override
    public final void loadValues() {
        this.addSortedValue(WifiManager.WIFI_STATE_ENABLED, R.string.lov_wifi_state_enabled);
        this.addSortedValue(WifiManager.WIFI_STATE_DISABLED, R.string.lov_wifi_state_disabled);
        this.addSortedValue(WifiManager.WIFI_STATE_ENABLING, R.string.lov_wifi_state_enabling);
        this.addSortedValue(WifiManager.WIFI_STATE_DISABLING, R.string.lov_wifi_state_disabling);

    }
}
