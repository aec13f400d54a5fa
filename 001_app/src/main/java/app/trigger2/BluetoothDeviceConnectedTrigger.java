/*
 * Trigger on a chosen Bluetooth device connecting. getDescriptor requires the device list and its
 * single value to be set, getItems turns a specific device choice into one state item for display,
 * and getSubItems exposes the device list as the one editable field.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.collections.BluetoothDevicesLov;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class BluetoothDeviceConnectedTrigger extends SerializableData
{
    public BluetoothDevicesLov monitoredDeviceConnected;

    public final TriggerInfo getDescriptor()
    {
        // A missing list and a missing choice both return the same must-select error, so callers
        // cannot tell them apart.
        if(monitoredDeviceConnected == null)
            return new TriggerInfo(R.string.must_select_bluetooth_device, false, false);
        if(monitoredDeviceConnected.getSingleValue() == null)
            return new TriggerInfo(R.string.must_select_bluetooth_device, false, false);
        return TriggerInfo.EMPTY;
    }

    public final ArrayList getItems()
    {
        // Any value but "<Any Device>" yields a state item with its description; "<Any Device>"
        // yields null. The constant is the receiver of equals, so a null value never matches.
        if(!"<Any Device>".equals(monitoredDeviceConnected.getSingleValue()))
        {
            ArrayList array = new ArrayList();
            // The displayed text is the list's description rather than its raw value, and the last
            // argument is true.
            SensorStateBase state = new SensorStateBase(R.string.data_field_desc_bluetooth_device_connected_trigger_data_monitored_device_connected,
                    R.string.data_field_display_name_bluetooth_device_connected_trigger_data_monitored_device_connected,
                    "monitoredDeviceConnected",
                    monitoredDeviceConnected.getDescription(),
                    true);
            array.add(state);
            return array;
        }
        return null;
    }

    /**
     * The device list is the only editable field.
     */
    public final ArrayList getSubItems() {
        ArrayList arr = new ArrayList();
        ActionUtils.addRequiredApp("monitoredDeviceConnected",
                R.string.data_field_desc_bluetooth_device_connected_trigger_data_monitored_device_connected,
                R.string.data_field_display_name_bluetooth_device_connected_trigger_data_monitored_device_connected,
                arr);
        return arr;
    }
}
