/*
 * Maps the four Bluetooth adapter states (on, off, turning on and turning off) to string
 * resources, using the BluetoothAdapter constants as keys; parseValue reads a stored key back as
 * an Integer and throws NumberFormatException for non-numeric text.
 */
package app.collections;

import DorneRio.mainPackage.R;

import android.bluetooth.BluetoothAdapter;

import app.data.ListOfValues;

public final class BluetoothStateLov extends ListOfValues {

    @Override
    public final Object parseValue(final String value) {
        return Integer.valueOf(value);
    }

    @Override
    public final void loadValues() {
        this.addSortedValue(BluetoothAdapter.STATE_ON, R.string.lov_bluetooth_state_on);
        this.addSortedValue(BluetoothAdapter.STATE_OFF, R.string.lov_bluetooth_state_off);
        this.addSortedValue(BluetoothAdapter.STATE_TURNING_ON, R.string.lov_bluetooth_state_turning_on);
        this.addSortedValue(BluetoothAdapter.STATE_TURNING_OFF, R.string.lov_bluetooth_state_turning_off);

    }
}
