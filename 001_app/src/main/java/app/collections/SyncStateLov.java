/*
 * Offers toggle, enable and disable choices for sync under the string keys toggle, true and false;
 * stored values parse back unchanged.
 */
package app.collections;

import DorneRio.mainPackage.R;

import app.data.ListOfValues;

public final class SyncStateLov extends ListOfValues {

    @Override
    public final Object parseValue(String value) {
        return value;
    }

    @Override
    public final void loadValues() {
        this.addSortedValue("toggle", R.string.sync_state_toggle);
        this.addSortedValue("true", R.string.sync_state_enable);
        this.addSortedValue("false", R.string.sync_state_disable);
    }
}
