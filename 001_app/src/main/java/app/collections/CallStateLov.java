/*
 * Maps the call state choices incoming, active, hang up and both to the integer keys 1, 4, 2 and
 * 3; parseValue converts a stored key string back to an Integer.
 */
package app.collections;

import DorneRio.mainPackage.R;

import app.data.ListOfValues;

public final class CallStateLov extends ListOfValues {

    @Override
    public final Object parseValue(final String value) {
        return Integer.valueOf(value);
    }

    @Override
    public final void loadValues() {
        this.addSortedValue(1, R.string.lov_call_state_incoming);
        this.addSortedValue(4, R.string.lov_call_state_active);
        this.addSortedValue(2, R.string.lov_call_state_hang_up);
        this.addSortedValue(3, R.string.lov_call_state_both);
    }
}
