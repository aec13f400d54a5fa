/*
 * Editable property for choosing a Bluetooth LE device, either an iBeacon identified by major and
 * minor numbers or a plain device identified by MAC address. serialize writes the type, major,
 * minor and MAC address as a JSON object, and deserialize reads them back, using -1 for an unset
 * number. getDescription and validate both branch on isIBeacon, so only the fields of the current
 * type are shown or checked. Editing is done through the BleDeviceEditor that createEditor
 * returns.
 */
package DorneRio.Views;

import DorneRio.BaseClasses.DorneRioUtils;
import DorneRio.BaseClasses.PropertyField;
import DorneRio.BaseClasses.ValidationResult;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BLEDeviceField extends PropertyField {

	private BleDeviceType deviceType = BleDeviceType.iBeacon;
	
	private Integer major = null;
	private Integer minor = null;
	
	private String macAddress = null;
	
	@Override
	protected PropertyEditor createEditor(Context context) {
		return new BleDeviceEditor( context );
	}

	@Override
	public String serialize() {
		JSONObject json = new JSONObject();
		try {
			// The type is stored as its enum ordinal, with -1 for null. A null major or minor is
			// passed to JSONObject.put, which drops the key, so optInt later reads -1 and setMajor
			// turns it back into null.
			json.put("deviceType", deviceType != null ? deviceType.ordinal() : -1);
			json.put("major", major );
			json.put("minor", minor );
			json.put("macAddress", macAddress );
			return json.toString();
		} catch( JSONException je ) {
			LogServices.error("Error serializing BLEDeviceField", je );
			return "";
		}
	}

	@Override
	public void deserialize(String serializedValue) {
		try {
			// The literal "[_-_]" skips parsing and leaves every field as it was.
			if( !"[_-_]".equals(serializedValue) ) {
				JSONObject json = new JSONObject(serializedValue);
				
				int iDeviceType = json.optInt("deviceType", -1);
				// A missing type (-1) keeps the current deviceType.
				if( iDeviceType > -1 )
					deviceType = BleDeviceType.values()[iDeviceType];
				
				setMajor( json.optInt("major", -1) );
				setMinor( json.optInt("minor", -1) );
				
				// A missing MAC address is read as an empty string, which validate treats the same
				// as null.
				macAddress = json.optString("macAddress", "");
			}
		} catch( JSONException je ) {
			LogServices.error("Error deserializing BLEDeviceField [" + serializedValue + "]", je );
		
		}
	}

	public String getDescription() {
		if( isIBeacon() ) {
			if( major != null && minor != null ) {
				// With both numbers set, they are formatted into the resource text; otherwise only
				// the generic iBeacon label is shown.
				return DorneRioUtils.getFormattedString( R.string.ibeacon_device_description, major, minor);
			} else {
				return DorneRioUtils.getString( R.string.ble_device_type_ibeacon );
			}
		} else {
			if( TextUtils.isEmpty( macAddress ) == false ) {
				return DorneRioUtils.getFormattedString( R.string.ble_device_description, macAddress);	
			} else {
				return DorneRioUtils.getString( R.string.ble_device_type_ble_device );
			}
		}
	}
	
	/** Getters & setters */
	
	public BleDeviceType getDeviceType() {
		return deviceType;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public Integer getMajor() {
		return major;
	}

	public Integer getMinor() {
		return minor;
	}

	public boolean isIBeacon() {
		return deviceType == BleDeviceType.iBeacon;
	}
	
	public void setDeviceType(BleDeviceType deviceType) {
		this.deviceType = deviceType;
	}
	
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	public void setMajor(int major) {
		// -1 means "unset", so a major of -1 cannot be stored; it becomes null.
		if( -1 == major )
			this.major = null;
		else 
			this.major = major;
	}
	
	public void setMinor(int minor) {
		if( -1 == minor )
			this.minor = null;
		else 
			this.minor = minor;
	}

	public ValidationResult validate() {
		if( isIBeacon() ) {
			if( major == null || minor == null )
				return new ValidationResult(false, false, R.string.ibeacon_validation_must_specify_major_minor );
		} else {
			// BLE device
			if( TextUtils.isEmpty(macAddress) ) 
				return new ValidationResult(false, false, R.string.ble_device_validation_must_specify_mac_address );
			
			boolean valid = true;
			if( TextUtils.isEmpty(macAddress) )
				valid = false;
			// Six hex pairs split by ":" or "-"; "AA:BB:CC:DD:EE:FF" and "aa-bb-cc-dd-ee-ff" both
			// match. Each separator is matched on its own, so mixed separators also pass.
			String regex = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$";
			valid &= ( !TextUtils.isEmpty(macAddress) && macAddress.matches(regex) );
			
			if( !valid )
				return new ValidationResult(false, false, R.string.ble_device_validation_mac_address_invalid );
		}
		
		return ValidationResult.success();
	}

	/**
	 * Saved values hold the ordinal, so the order of these constants decides how stored data is
	 * read.
	 */
	public enum BleDeviceType { iBeacon, BleDevice };
	
}
