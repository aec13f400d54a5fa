/*
 * Holds the device and the state that a BLE or iBeacon trigger watches. getDescriptor validates by
 * device kind: an iBeacon needs both major and minor, and any other device needs a MAC address of
 * six hex pairs. getItems shows the device's description as the one display entry.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import android.text.TextUtils;

import app.collections.IbeaconBleStateLov;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;
import app.ui.BleDeviceField;

import java.util.ArrayList;

/**
 * Holds iBeacon / BLE device trigger data.
 *
 */
public final class IBeaconBleTriggerData extends SerializableData {
	public BleDeviceField device;
	
	public IbeaconBleStateLov state;

    @Override
	public final ArrayList getSubItems() {
		ArrayList<DataFieldDescriptor> result = new ArrayList<DataFieldDescriptor>();

        result.add(new DataFieldDescriptor("state", 
								R.string.data_field_desc_ibeacon_ble_trigger_data_state, 
								R.string.data_field_display_name_ibeacon_ble_trigger_data_state));
        ActionUtils.addRequiredApp("device",
						R.string.data_field_desc_ibeacon_ble_trigger_data_monitored_device,
						R.string.data_field_display_name_ibeacon_ble_trigger_data_monitored_device,
						result);

        return result;
	}
    
    @Override
    public final ArrayList getItems() {
        ArrayList<SensorStateBase> result = new ArrayList<SensorStateBase>();
        // device is dereferenced without a check, so it has to be set before this is called.
        // getDescriptor relies on the same condition.
        final SensorStateBase item = new SensorStateBase(R.string.data_field_desc_ibeacon_ble_trigger_data_monitored_device,
                R.string.data_field_display_name_ibeacon_ble_trigger_data_monitored_device,
                "device", device.getDescription(), true);
        result.add(item);
        return result;
    }
    
    @Override
	public final TriggerInfo getDescriptor() {
        TriggerInfo result;
        // iBeacons are checked by major and minor only, and their MAC address is not examined.
        if (device.deviceType == BleDeviceField.BleDeviceType.iBeacon) {
            if (device.major == null || device.minor == null) {
                result = new TriggerInfo(R.string.ibeacon_validation_must_specify_major_minor, false, false);
            } else {
                result = TriggerInfo.EMPTY;
            }
        } else if (TextUtils.isEmpty(device.macAddress)) {
            result = new TriggerInfo(R.string.ble_device_validation_must_specify_mac_address, false, false);
        } else {
            String macAddress = device.macAddress;
            // The pattern takes six two-digit hex groups joined by ':' or '-', in upper or lower
            // case. '01:23:45:67:89:AB' and '01-23-45-67-89-ab' pass, '0123456789AB' fails, and
            // separators may be mixed within one address.
            if (TextUtils.isEmpty(macAddress) || !macAddress.matches("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$")) {
                result = new TriggerInfo(R.string.ble_device_validation_mac_address_invalid, false, false);
            } else {
                result = TriggerInfo.EMPTY;
            }
        }

        // A failure is returned as built, and success is returned as EMPTY.
        if (!result.supported) {
            return result;
        }
		return TriggerInfo.EMPTY;
	}
}
