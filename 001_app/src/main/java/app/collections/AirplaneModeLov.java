/*
 * Offers three airplane mode choices (toggle, activate and deactivate), each under a string key
 * with a string resource as its label, and parseValue keeps stored values as plain strings.
 */
package app.collections;

import DorneRio.mainPackage.R;

import app.data.ListOfValues;

public final class AirplaneModeLov extends ListOfValues {

    @Override
    public final Object parseValue(final String value) {
        return value;
    }

    @Override
    public final void loadValues() {
        this.addSortedValue("toggle", R.string.airplane_mode_state_toggle);
        this.addSortedValue(Boolean.toString(true), R.string.airplane_mode_state_activate);
        this.addSortedValue(Boolean.toString(false), R.string.airplane_mode_state_deactivate);
    }
}
