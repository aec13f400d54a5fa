/*
 * Shows a BLE device location in an editor view. setLocation stores the item as current, checks
 * the radio button that matches its device type, and copies major, minor and MAC address into the
 * text fields. getLocation returns that same stored object, and nothing in this class reads the
 * fields back into it.
 */
package app.ui;


import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.data.ConfigurableItem;

public final class BleDeviceEditor extends LinearLayout implements CellLocationHolder {
	public BleDeviceField current;
	public RadioButton iBeaconRadio;
	public RadioButton bleDeviceRadio;
	public LinearLayout iBeaconLayout;
	public EditText majorField;
	public EditText minorField;
	public LinearLayout bleDeviceLayout;
	public EditText uuidField;

	@Override
	public ConfigurableItem getLocation() {
		return current;
	}

	@Override
	public void setLocation(ConfigurableItem location) {
		// The cast requires a BleDeviceField; any other ConfigurableItem type throws
		// ClassCastException here.
		this.current = (BleDeviceField) location;
		// A null or unrecognised device type leaves both radio buttons as they were.
		if (BleDeviceField.BleDeviceType.iBeacon.equals(this.current.deviceType))
		{
			iBeaconRadio.setChecked(true);
		} else  if (BleDeviceField.BleDeviceType.BleDevice.equals(this.current.deviceType))
		{
			bleDeviceRadio.setChecked(true);
		}

		// Null values leave the field's existing text in place; a major of 100 shows as "100".
		if (current.major != null) majorField.setText(String.valueOf(current.major));
		if (current.minor != null) minorField.setText(String.valueOf(current.minor));
		if (current.macAddress !=null) uuidField.setText(current.macAddress);
	}

	public BleDeviceEditor(Context context) {
		super(context);
	}

}
