/*
 * Offers toggle, activate and deactivate choices for car mode under the string keys toggle, true
 * and false, and parseValue returns stored values unchanged as strings.
 */
package app.collections;

import DorneRio.mainPackage.R;

import app.data.ListOfValues;

public final class CarModeLov extends ListOfValues {

    @Override
    public final Object parseValue(final String value) {
        return value;
    }

    @Override
    public final void loadValues() {
        this.addSortedValue("toggle", R.string.action_desc_car_mode_action_toggle);
        this.addSortedValue(Boolean.toString(true), R.string.action_desc_car_mode_action_activate);
        this.addSortedValue(Boolean.toString(false), R.string.action_desc_car_mode_action_deactivate);
    }
}
