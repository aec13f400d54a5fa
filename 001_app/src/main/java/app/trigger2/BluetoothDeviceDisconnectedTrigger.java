/*
 * Counterpart of the connected-device trigger for a device disconnecting: it keeps the field name
 * monitoredDeviceConnected but uses disconnected-specific string resources. Validation needs a
 * non-null list with a single value, getItems yields one state item unless the choice is the
 * any-device entry, and getSubItems exposes the one device field.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.collections.BluetoothDevicesLov;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class BluetoothDeviceDisconnectedTrigger extends SerializableData
{
    public BluetoothDevicesLov monitoredDeviceConnected;

    /**
     * Leaves monitoredDeviceConnected null, so getDescriptor fails until a list is assigned.
     */
    public BluetoothDeviceDisconnectedTrigger() {
    }

    public final TriggerInfo getDescriptor() {
        // Both checks return the same error, so a null list and a list with no choice look alike
        // to callers.
        if (this.monitoredDeviceConnected == null)
            return new TriggerInfo(
                    R.string.must_select_bluetooth_device, false, false);
        if (this.monitoredDeviceConnected.getSingleValue() == null)
            return new TriggerInfo(
                    R.string.must_select_bluetooth_device, false, false);
        return TriggerInfo.EMPTY;
    }

    public final ArrayList getItems() {
        // Any value but "<Any Device>" yields one state item carrying its description;
        // "<Any Device>" yields null. The constant is the receiver of equals, so a null value
        // never matches.
        if (!"<Any Device>"
                .equals(this.monitoredDeviceConnected
                        .getSingleValue())) {
            ArrayList items = new ArrayList();
            // The state text is the list's description, and the last argument is true.
            SensorStateBase sensorState = new SensorStateBase(
                    R.string.data_field_desc_bluetooth_device_disconnected_trigger_data_monitored_device_connected,
                    R.string.data_field_display_name_bluetooth_device_disconnected_trigger_data_monitored_device_connected,
                    "monitoredDeviceConnected",
                    this.monitoredDeviceConnected.getDescription(), true);

            items.add(sensorState);
            return items;
        }
        return null;
    }

    public final ArrayList getSubItems() {
        ArrayList subItems = new ArrayList();
        ActionUtils.addRequiredApp("monitoredDeviceConnected", R.string.data_field_desc_bluetooth_device_disconnected_trigger_data_monitored_device_connected, R.string.data_field_display_name_bluetooth_device_disconnected_trigger_data_monitored_device_connected,
                subItems);
        return subItems;
    }
}
