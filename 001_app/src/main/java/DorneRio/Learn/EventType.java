/*
 * Lists the device and app events the program works with, each paired with a flag saying whether
 * it starts enabled. The flags live in a static table that is filled once when the enum class
 * loads, and the text form of each constant is its declared name.
 */
package DorneRio.Learn;

import java.util.Hashtable;

public enum EventType
{
	AirplaneModeActivated,
	AirplaneModeDeactivated,
	SMSReceived,
	ApplicationStart,
	ApplicationStop,
	BatteryLevel, 
	BluetoothDeviceConnected,
	BluetoothDeviceDisconnected,
	BluetoothOn,
	BluetoothOff,
	Boot, 
	Calendar,
	IncomingCallStart,
	CallEnd,
	CellId,
	Dock, 
	HeadsetPlugged,
	HeadsetUnplugged,
	OutgoingCallStart,
	PowerConnected,
	PowerDisconnected,
	ScreenOff,
	ScreenOn,
	SoundModeChanged,
	USBConnected,
	USBDisconnected,
	WifiScanResult,
	WifiConnected,
	WifiDisconnected,
	WifiOn,
	WifiOff,
	MobileDataOn,
	MobileDataOff,
	Time,
	Location
	;
	
	/**
	 * Maps each of the 35 constants to its starting on/off flag. Hashtable rejects null keys and
	 * values, so every entry needs a real constant and a real Boolean.
	 */
	private static Hashtable<EventType, Boolean> defaultEnabled;
	/**
	 * Runs after all constants are constructed, so each EventType.X used as a key here is already
	 * non-null.
	 */
	static
	{
		defaultEnabled = new Hashtable<EventType, Boolean>();
		
		defaultEnabled.put(EventType.AirplaneModeActivated, true);
		defaultEnabled.put(EventType.AirplaneModeDeactivated, true);
		defaultEnabled.put(EventType.SMSReceived, false);
		defaultEnabled.put(EventType.ApplicationStart, true);
		defaultEnabled.put(EventType.ApplicationStop, true);
		defaultEnabled.put(EventType.BatteryLevel, false);
		defaultEnabled.put(EventType.BluetoothDeviceConnected, false);
		defaultEnabled.put(EventType.BluetoothDeviceDisconnected, false);
		defaultEnabled.put(EventType.BluetoothOn, true);
		defaultEnabled.put(EventType.BluetoothOff, true);
		defaultEnabled.put(EventType.Boot, true);
		defaultEnabled.put(EventType.Calendar, false);
		defaultEnabled.put(EventType.IncomingCallStart, false);
		defaultEnabled.put(EventType.CallEnd, false);
		defaultEnabled.put(EventType.CellId, false);
		defaultEnabled.put(EventType.Dock, false);
		defaultEnabled.put(EventType.HeadsetPlugged, false);
		defaultEnabled.put(EventType.HeadsetUnplugged, false);
		defaultEnabled.put(EventType.OutgoingCallStart, true);
		defaultEnabled.put(EventType.PowerConnected, false);
		defaultEnabled.put(EventType.PowerDisconnected, false);
		defaultEnabled.put(EventType.ScreenOff, false);
		defaultEnabled.put(EventType.ScreenOn, false);
		defaultEnabled.put(EventType.SoundModeChanged, true);
		defaultEnabled.put(EventType.USBConnected, false);
		defaultEnabled.put(EventType.USBDisconnected, false);
		defaultEnabled.put(EventType.WifiScanResult, false);
		defaultEnabled.put(EventType.WifiConnected, false);
		defaultEnabled.put(EventType.WifiDisconnected, false);
		defaultEnabled.put(EventType.WifiOn, true);
		defaultEnabled.put(EventType.WifiOff, true);
		defaultEnabled.put(EventType.MobileDataOn, true);
		defaultEnabled.put(EventType.MobileDataOff, true);
		defaultEnabled.put(EventType.Time, false);
		defaultEnabled.put(EventType.Location, false);
	}
	
	
	/**
	 * Final, so no constant body can change it; the result always matches the declared identifier,
	 * for example "WifiOn" for WifiOn.
	 */
	@Override
	public final String toString()
	{
		return name();
	}
}
