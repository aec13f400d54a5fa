package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import ixriNor.mainPackage.BluetoothDeviceMonitorReceiver;

import app.collections.BluetoothDevicesLov;
import app.core.AppHelpers;
import app.core.AppUtils2;
import app.data.BroadcastTrigger;
import app.data.SerializableData;
import app.trigger2.BluetoothDeviceDisconnectedTrigger;

/**
 * Trigger on Bluetooth device disconnected
 * @see BluetoothDeviceMonitorReceiver
 */
public final class BluetoothDisconnectedTrigger extends BroadcastTrigger {
    
    static {
        // Runs once when the class loads, so the monitor is registered before any instance reads
        // the connected-device cache.
        BluetoothDeviceMonitorReceiver.registerMonitor();
    }

    @Override
    public final String getAction() {
        return BluetoothDevice.ACTION_ACL_DISCONNECTED;
    }

    /**
     * Fires on a disconnect of the monitored address, or of any device when "<Any Device>" is
     * monitored.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        // Extract the disconnected device from the intent
        Parcelable parcelableDevice = null;
        if (intent.hasExtra("android.bluetooth.device.extra.DEVICE")) {
            parcelableDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        }

        // isInstance also rejects null and other Parcelable types, so the cast below cannot fail.
        if (parcelableDevice != null && BluetoothDevice.class.isInstance(parcelableDevice)) {
            BluetoothDevice device = (BluetoothDevice)parcelableDevice;
            
            //Get the monitored device & it's address
            BluetoothDeviceDisconnectedTrigger data =
                    (BluetoothDeviceDisconnectedTrigger)(Object)this.data;
            // The device address is the receiver of equals, so a null monitored value never
            // matches.
            String monitoredDeviceValue = (String)data.monitoredDeviceConnected.getSingleValue();

            // Check if received address matches the monitored device
            if (device.getAddress().equals(monitoredDeviceValue) ||
                    "<Any Device>".equals(monitoredDeviceValue))
            {
                listener.onTriggerLaunched(this);
            }
        }
    }

    @Override
    public final SerializableData createData() {

        BluetoothDeviceDisconnectedTrigger data = new BluetoothDeviceDisconnectedTrigger();
        data.monitoredDeviceConnected = new BluetoothDevicesLov();

        return data;
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_bluetooth_device_disconnected_trigger;
    }

    @Override
    public final String getDisplayName() {

        // Set argument to the display name
        Object arg;
        BluetoothDeviceDisconnectedTrigger trigger = (BluetoothDeviceDisconnectedTrigger)(Object)data;
        // A missing selection is shown with the same placeholder as a sensitive field.
        if (trigger.monitoredDeviceConnected.getSingleValue() == null ||
                trigger.isSensitiveField("monitoredDeviceConnected"))
        {
            // Display the sensitive field value
            arg = AppHelpers.getStringResource(R.string.sensitive_field_value);

        } else {
            // Display the actual monitored device value
            arg = trigger.monitoredDeviceConnected.getDescription();
        }
        return AppHelpers.getFormattedString(R.string.trigger_desc_bluetooth_device_disconnected_trigger,
                arg);
    }

    @Override
    public final String getInternalName() {
        return "Bluetooth Device Disconnected Trigger";
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isListening() {
        return true;
    }

    /**
     * The inverse of the connected check. It is true when no device is cached or when the cached
     * device differs from the monitored one. It is false when they match, or when any device is
     * monitored while one is connected.
     */
    @Override
    public final boolean isSupported() {

        String connectedDevice = null;

        // Get the connected device from the cache
        Context context = AppContextHolder.appContext;
        BluetoothDeviceMonitorReceiver receiver = BluetoothDeviceMonitorReceiver.s_Instance;
        if (context != null) {
            connectedDevice = (String) AppUtils2.getSetting(context, "DorneRio.BluetoothDeviceConnected");
        }

        // No Bluetooth device is connected
        if (connectedDevice == null) {
            // Without a context the cache is not read, so this path also reports disconnected.
            return true;
        }

        // Get the monitored device
        BluetoothDeviceDisconnectedTrigger data =
                (BluetoothDeviceDisconnectedTrigger)(Object)this.data;
        // The constant and the cached address are the receivers of equals, so a null monitored
        // value never matches.
        String monitoredDevice = (String)data.monitoredDeviceConnected.getSingleValue();

        // Check if the monitored device is disconnected
        if ("<Any Device>".equals(monitoredDevice) || connectedDevice.equals(monitoredDevice))
            return false;

        return true;
    }
}
