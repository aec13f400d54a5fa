/*
 * Edits and stores a Bluetooth LE target as either an iBeacon, identified by major and minor
 * numbers, or a plain device, identified by a MAC address. createWidget builds the editor view and
 * wires listeners that write edits back. getLabel serializes the three values to a JSON string and
 * setValue reads that string back, so the two must agree on key names. getDescription turns the
 * current values into a display line.
 */
package app.ui;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppHelpers;
import app.core.AppUtils3;
import app.core.AppLog;
import app.data.ConfigurableItem;

public final class BleDeviceField extends ConfigurableItem {
    /**
     * Null until set; getDescription treats null the same as BleDevice.
     */
    public BleDeviceType deviceType;
    public Integer major;
    public Integer minor;
    public String macAddress;

    public enum BleDeviceType { iBeacon, BleDevice }

    @Override
    public CellLocationHolder createWidget(Context context) {
        BleDeviceEditor widget = new BleDeviceEditor(context);
        View.inflate(context, R.layout.view_custom_field_ble_device, widget);
        // Each view is stored on the editor as well as in a local, so the listeners created below
        // can reach them through the widget.
        RadioButton iBeaconRadio = widget.iBeaconRadio = (RadioButton) widget.findViewById(R.id.optBleDeviceTypeBeacon);
        RadioButton bleDeviceRadio = widget.bleDeviceRadio = (RadioButton) widget.findViewById(R.id.optBleDeviceTypeBLE);
        widget.iBeaconLayout = (LinearLayout) widget.findViewById(R.id.layoutBeaconProperties);
        EditText major = widget.majorField = (EditText) widget.findViewById(R.id.txtMajor);
        EditText minor = widget.minorField = (EditText) widget.findViewById(R.id.txtMinor);
        widget.bleDeviceLayout = (LinearLayout) widget.findViewById(R.id.layoutBLEProperties);
        EditText macAddress = widget.uuidField = (EditText) widget.findViewById(R.id.txtMACAddress);
        TextView appRefrence = (TextView) widget.findViewById(R.id.txtBleScannerAppLink);

        // The second argument tells the shared listener class which control fired: 0 for the
        // iBeacon choice and 1 for the plain BLE choice; likewise 0, 1 and 2 below for major,
        // minor and MAC address.
        iBeaconRadio.setOnCheckedChangeListener(new BleTypeListener(widget, 0));
        bleDeviceRadio.setOnCheckedChangeListener(new BleTypeListener(widget, 1));
        major.addTextChangedListener(new FieldValueWatcher(widget, 0));
        minor.addTextChangedListener(new FieldValueWatcher(widget, 1));
        macAddress.addTextChangedListener(new FieldValueWatcher(widget, 2));
        
        // The scanner-app link is shown only when AppUtils3.isPlayStoreBuild() is true; the HTML
        // string is parsed and LinkMovementMethod makes its anchors clickable.
        if (!AppUtils3.isPlayStoreBuild()) {
            appRefrence.setVisibility(View.GONE);
        } else {
            appRefrence.setText(Html.fromHtml(widget.getContext().getString(R.string.ble_info_app_url)));
            appRefrence.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return widget;
    }

    @Override
    public String getLabel() {
        String label;
        JSONObject json = new JSONObject();
        try {
            // A missing type is written as -1, which setValue skips. org.json drops a key whose
            // value is null, so an unset major, minor or address is simply absent; for example
            // iBeacon with major 1 and minor 2 gives {"deviceType":0,"major":1,"minor":2}.
            json.put("deviceType", this.deviceType != null ? this.deviceType.ordinal() : -1);
            json.put("major", this.major);
            json.put("minor", this.minor);
            json.put("macAddress", this.macAddress);
            label = json.toString();
        } catch (JSONException e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error serializing BLEDeviceField", e);
            return "";
        }
        return label;
    }

    @Override
    public void setValue(String value) {
        try {
            // This marker value leaves every field unchanged.
            if ("[_-_]".equals(value)) return;
            JSONObject json = new JSONObject(value);
            int deviceTypeOrdinal = json.optInt("deviceType", -1);
            // An absent or -1 type keeps the current deviceType rather than clearing it.
            if (deviceTypeOrdinal > -1) this.deviceType = BleDeviceType.values()[deviceTypeOrdinal];
            int major = json.optInt("major", -1);
            // An absent key reads as -1 and becomes null, so a stored value of -1 also comes back
            // as null.
            this.major = -1 == major ? null : major;
            int minor = json.optInt("minor", -1);
            this.minor = -1 == minor ? null : minor;
            // A missing address comes back as an empty string, not null.
            this.macAddress = json.optString("macAddress", "");
        } catch (JSONException e2) {
            AppLog.error("Error deserializing BLEDeviceField [" + value + "]", e2);
        }
    }

    public String getDescription() {
        // Without both numbers, or without an address, only the type name is shown.
        if (BleDeviceType.iBeacon == this.deviceType) {
            if (major == null || minor == null) return AppHelpers.getStringResource(R.string.ble_device_type_ibeacon);
            return AppHelpers.getFormattedString(R.string.ibeacon_device_description, this.major, this.minor);
        } else {
            if (TextUtils.isEmpty(macAddress)) return AppHelpers.getStringResource(R.string.ble_device_type_ble_device);
            return AppHelpers.getFormattedString(R.string.ble_device_description, this.macAddress);
        }
    }
}
