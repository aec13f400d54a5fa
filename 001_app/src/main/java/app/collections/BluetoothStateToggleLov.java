/*
 * Offers toggle, turn on and turn off choices for Bluetooth under Integer keys, with on and off
 * using the BluetoothAdapter state constants.
 */
package app.collections;

import DorneRio.mainPackage.R;

import android.bluetooth.BluetoothAdapter;

import app.data.ListOfValues;

public final class BluetoothStateToggleLov extends ListOfValues {

    @Override
    public final ListOfValues clone() {
        ListOfValues copy = new BluetoothStateToggleLov();
        // The copy carries only the selected value, and the cast requires that value to be an
        // Integer, as parseValue produces.
        copy.setValue((Integer) this.getSingleValue());
        return copy;
    }

    @Override
    public final Object parseValue(final String value) {
        return Integer.valueOf(value);
    }

    @Override
    public final void loadValues() {
        // -1 stands for toggling the current state
        this.addSortedValue(-1, R.string.bluetooth_state_toggle);
        this.addSortedValue(BluetoothAdapter.STATE_ON, R.string.lov_bluetooth_state_on);
        this.addSortedValue(BluetoothAdapter.STATE_OFF, R.string.lov_bluetooth_state_off);
    }
}
