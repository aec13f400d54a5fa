/*
 * Fires the rule when an ACL connected broadcast names the device the rule monitors, or any device
 * when the stored value is "<Any Device>". The static block registers the shared monitor receiver
 * once, when the class loads. onReceive compares the broadcast device's address with the single
 * value held in the rule data that createData builds. isSupported compares the same value with the
 * connected device cached in the "DorneRio.BluetoothDeviceConnected" setting. getDisplayName shows
 * the monitored device's description, or a sensitive-field placeholder.
 */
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
import app.core.AppLog;
import app.data.BroadcastTrigger;
import app.data.SerializableData;
import app.trigger2.BluetoothDeviceConnectedTrigger;

/**
 * Trigger on Bluetooth device connected
 * @see BluetoothDeviceMonitorReceiver
 */
public final class BluetoothConnectedTrigger extends BroadcastTrigger {
    
    static {
        // Runs once per class load, before any instance exists, so the registration is not
        // repeated for each rule that uses this trigger.
        BluetoothDeviceMonitorReceiver.registerMonitor();
    }

    @Override
    public final String getAction() {
        // Only connect broadcasts reach onReceive; disconnects are matched by the separate
        // disconnected trigger.
        return BluetoothDevice.ACTION_ACL_CONNECTED;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // Both stay at these defaults when the extra is missing or is not a BluetoothDevice, so
        // the launch check at the end does nothing.
        BluetoothDevice device = null;
        boolean monitoredDeviceReceived = false;

        // Extract the connected device from the intent
        Parcelable parcelableDevice = null;
        // The extra is read only when present; otherwise parcelableDevice stays null.
        if (intent.hasExtra("android.bluetooth.device.extra.DEVICE")) {
            parcelableDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        }
        // The isInstance test keeps the cast below from throwing ClassCastException when some
        // other Parcelable arrives under this key.
        if (parcelableDevice != null && BluetoothDevice.class.isInstance(parcelableDevice)) {
            device = (BluetoothDevice)parcelableDevice;

            //Get the monitored device & it's address
            BluetoothDeviceConnectedTrigger data =
                    (BluetoothDeviceConnectedTrigger)(Object)this.data;

            // Is null when no device has been chosen yet; the comparisons below are ordered so
            // that a null value never matches.
            String monitoredDeviceValue = (String)data.monitoredDeviceConnected.getSingleValue();

            // The address and the literal are the receivers of equals, so a null monitored value
            // gives false. For example, a broadcast from "00:11:22:33:44:55" fires when that exact
            // address is stored, or when "<Any Device>" is stored.
            monitoredDeviceReceived = device.getAddress().equals(monitoredDeviceValue) ||
                    "<Any Device>".equals(monitoredDeviceValue);
        }

        // Check if received address matches the monitored device
        if (monitoredDeviceReceived && device != null)
            listener.onTriggerLaunched(this);
    }

    @Override
    public final SerializableData createData() {

        BluetoothDeviceConnectedTrigger data = new BluetoothDeviceConnectedTrigger();
        // A fresh list is attached so onReceive, getDisplayName and isSupported can dereference
        // monitoredDeviceConnected without a null check.
        data.monitoredDeviceConnected = new BluetoothDevicesLov();

        return data;
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_bluetooth_device_connected_trigger;
    }

    @Override
    public final String getDisplayName() {

        // Set argument to the display name
        Object arg;
        BluetoothDeviceConnectedTrigger trigger = (BluetoothDeviceConnectedTrigger)(Object)data;
        // An unset value, or a field flagged as sensitive, shows the placeholder resource instead
        // of the device description.
        if (trigger.monitoredDeviceConnected.getSingleValue() == null ||
                trigger.isSensitiveField("monitoredDeviceConnected"))
        {
            // Display the sensitive field value
            arg = AppHelpers.getStringResource(R.string.sensitive_field_value);

        } else {
            // Display the actual monitored device value
            arg = trigger.monitoredDeviceConnected.getDescription();
        }
        return AppHelpers.getFormattedString(R.string.trigger_desc_bluetooth_device_connected_trigger,
                arg);
    }

    @Override
    public final String getInternalName() {
        return "Bluetooth Device Connected Trigger";
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isListening() {
        return true;
    }

    @Override
    public final boolean isSupported() {

        String connectedDevice = null;

        // Get the connected device from the cache
        Context context = AppContextHolder.appContext;
        BluetoothDeviceMonitorReceiver receiver = BluetoothDeviceMonitorReceiver.s_Instance;
        if (context != null) {
            // With no application context the cached value stays null, and the method returns
            // false.
            connectedDevice = (String) AppUtils2.getSetting(context, "DorneRio.BluetoothDeviceConnected");
        }
        
        // Check if any Bluetooth device is connected
        if (connectedDevice != null) {

            // Get the monitored device
            BluetoothDeviceConnectedTrigger data =
                    (BluetoothDeviceConnectedTrigger)(Object)this.data;
            // connectedDevice is the receiver of equals below, so a null monitored value only
            // matches through the "<Any Device>" literal, which is never null.
            String monitoredDevice = (String)data.monitoredDeviceConnected.getSingleValue();

            // Check if the monitored device is connected
            if (connectedDevice.equals(monitoredDevice) ||
                    "<Any Device>".equals(monitoredDevice)) {

                AppLog.verbose("BluetoothDeviceConnectedTrigger is ACTIVE {monitoredDevice=" +
                        monitoredDevice + "}");
                return true;
            }
        }

        // Reached when nothing is cached or the cached device differs from the monitored one.
        return false;
    }
}
