/*
 * Builds a choice list of paired Bluetooth devices, keyed by device address, with an any-device
 * entry first. parseValue keeps a saved address usable even when that device is not in the loaded
 * list. getDescription falls back to the raw selected value when no label exists.
 */
package app.collections;

import DorneRio.mainPackage.R;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import java.util.Set;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.data.ListOfValues;

/**
 * Bluetooth Devices ListOfValues
 */
public final class BluetoothDevicesLov extends ListOfValues {

    @Override
    public final String getDescription() {
        String retVal = super.getDescription();

        // Fall back to the raw value when no description exists
        if (retVal == null) {
            retVal = (String) getSingleValue();
        }

        return retVal;
    }


    @Override
    public final Object parseValue(final String value) {
        String retVal = value;

        // A non-empty value that is not the [_-_] literal and is not yet a key is added with
        // itself as label, so the saved address of a device that is no longer paired still parses;
        // any other value that is not a key yields null.
        if ((value != null) && (value.length() > 0) &&
                value.compareTo("[_-_]") != 0 && !getLOV().containsKey(value)) {
            this.addValue(value, value);
        } else if (!getLOV().containsKey(value)) {
            retVal = null;
        }

        return retVal;
    }

    @Override
    public final void loadValues() {
        // Prepares a Looper on the calling thread if it has none, before the default adapter is
        // fetched.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

        if (bluetooth != null) {

            this.addValue("<Any Device>", AppHelpers.getStringResource(R.string.lov_bluetooth_devices_any_device));

            //Add one LOV entry for each paired device
            Set<BluetoothDevice> devices = null;
            // A failure while reading bonded devices is logged and leaves only the any-device
            // entry.
            try {
                devices = bluetooth.getBondedDevices();
            } catch (Exception ex) {
                AppUtils.logCrashlyticsException("Failed getting list of Bluetooth devices", ex);
            }

            if ((devices != null) && (!devices.isEmpty())) {
                for (BluetoothDevice device : devices) {
                    this.addValue(device.getAddress(), device.getName() + " <" + device.getAddress() + ">");
                }
            }
        }

    }
}
