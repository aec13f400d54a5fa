/*
 * Lists battery level comparison choices (below, above and equal) under the integer keys 1 to 3,
 * and parseValue turns a stored string back into an Integer key.
 */
package app.collections;

import DorneRio.mainPackage.R;

import app.data.ListOfValues;

public final class BatteryLevelChangeTypeLov extends ListOfValues {

    @Override
    public final Object parseValue(final String value) {
        return Integer.valueOf(value);
    }

    @Override
    public final void loadValues() {
        this.addSortedValue(1, R.string.lov_battery_level_change_type_below);
        this.addSortedValue(2, R.string.lov_battery_level_change_type_above);
        this.addSortedValue(3, R.string.lov_battery_level_change_type_equal);
    }
}
