/*
 * Links device state with a separate companion package in two directions. While running, it
 * watches eleven state changes through the app's triggers: Bluetooth and Wi-Fi on/off, headset
 * plug/unplug, airplane mode on/off, and the silent, vibrate and normal ringer modes. In the other
 * direction, executeSensorAction turns an incoming sensor name and status string into one of the
 * app's actions. start builds the single instance only when the companion package is installed.
 * The constructor registers every trigger and also records it in the shared static activeTriggers
 * list, so stop can later unregister each one. broadcastSensorUpdate packs one sensor change into
 * a broadcast intent.
 */
package DorneRio.Services;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ActionFailedException;
import DorneRio.BaseClasses.Trigger;
import DorneRio.Triggers.AirplaneModeTrigger;
import DorneRio.Triggers.BluetoothTrigger;
import DorneRio.Triggers.HeadsetPlugTrigger;
import DorneRio.Triggers.SoundModeTrigger;
import DorneRio.Triggers.WifiTrigger;
import DorneRio.Triggers.Data.AirplaneModeTriggerData;
import DorneRio.Triggers.Data.BluetoothStateTriggerData;
import DorneRio.Triggers.Data.HeadsetPlugTriggerData;
import DorneRio.Triggers.Data.SoundModeTriggerData;
import DorneRio.Triggers.Data.WifiStateTriggerData;
import DorneRio.Actions.BluetoothAction;
import DorneRio.Actions.ScreenBrightnessAction;
import DorneRio.Actions.SetSoundModeAction;
import DorneRio.Actions.WifiAction;
import DorneRio.Actions.Data.BluetoothActionData;
import DorneRio.Actions.Data.ScreenBrightnessActionData;
import DorneRio.Actions.Data.SoundModeActionData;
import DorneRio.Actions.Data.WifiStateActionData;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class NigelService {
	/**
	 * Set only after the constructor has registered all triggers, and reset by stop. start checks
	 * it so that a second set of triggers is never built.
	 */
	private static NigelService instance = null;
	/**
	 * Static list holding each trigger the constructor registered. stop walks it to unregister
	 * each trigger, then empties it and sets it to null.
	 */
	private static ArrayList<Trigger> activeTriggers = null;
	
	/**
	 * Sends nothing unless a context is given and the companion package is installed. The intent
	 * carries the current time in milliseconds, the enum constant's name(), the status text and a
	 * parameter map. It is broadcast through AppContextHolder.appContext, while p_context serves
	 * only the install check.
	 */
	static void broadcastSensorUpdate(NigelService context, Context p_context, NigelSensor p_sensor, String p_sensorStatus, String[] p_params) {
		if (p_context != null && PackageUtils.isPackageInstalled(p_context, "com.lorlara.dornerio.nigelagent")) {
			Intent intent = new Intent("com.lorlara.dornerio.nigelagent.NIGEL_SENSOR_UPDATE");
			intent.putExtra("extra_timestamp", System.currentTimeMillis());
			intent.putExtra("extra_sensor_name", p_sensor.name());
			intent.putExtra("extra_sensor_status", p_sensorStatus);
			// params are given as consecutive key/value pairs
			Hashtable<String, String> params = new Hashtable<String, String>();
			// Steps two at a time, so { "level", "3", "source", "x" } gives level=3 and source=x.
			// The array must have an even length. A repeated key keeps its last value, and
			// Hashtable throws on a null key or value.
			for (int index = 0; index < p_params.length; index += 2) {
				params.put(p_params[index], p_params[index + 1]);
			}
			// Hashtable is Serializable, so the whole map travels as a single extra.
			intent.putExtra("extra_sensor_params", params);
			AppContextHolder.appContext.sendBroadcast(intent);
		}
	}

	/**
	 * Private, so instances come only from start. Every trigger is built the same way: trigger
	 * data holding one target state, a trigger given that data, an entry in activeTriggers, then
	 * registration with a new listener that receives this instance and the context.
	 */
	private NigelService(Context p_context) {
		synchronized (this) {
			LogServices.info("Starting Nigel service");
			
			// Creates a fresh list before any trigger is built, because every block below adds to
			// it and stop depends on it to unregister.
			activeTriggers = new ArrayList<Trigger>();

			// create trigger for BLUETOOTH ON
			BluetoothStateTriggerData bluetoothOnTriggerData = new BluetoothStateTriggerData();
			bluetoothOnTriggerData.newBluetoothState.setValue(BluetoothAdapter.STATE_ON);
			BluetoothTrigger bluetoothOnTrigger = new BluetoothTrigger();
			bluetoothOnTrigger.setTriggerData(bluetoothOnTriggerData);
			activeTriggers.add(bluetoothOnTrigger);

			BluetoothOnListener bluetoothOnListener = new BluetoothOnListener(this, p_context);
			bluetoothOnTrigger.register(bluetoothOnListener, p_context);

			// create trigger for BLUETOOTH OFF
			BluetoothStateTriggerData bluetoothOffTriggerData = new BluetoothStateTriggerData();
			bluetoothOffTriggerData.newBluetoothState.setValue(BluetoothAdapter.STATE_OFF);
			BluetoothTrigger bluetoothOffTrigger = new BluetoothTrigger();
			bluetoothOffTrigger.setTriggerData(bluetoothOffTriggerData);
			activeTriggers.add(bluetoothOffTrigger);

			BluetoothOffListener bluetoothOffListener = new BluetoothOffListener(this, p_context);
			bluetoothOffTrigger.register(bluetoothOffListener, p_context);

			// create trigger for WIFI ON
			WifiStateTriggerData wifiOnTriggerData = new WifiStateTriggerData();
			wifiOnTriggerData.newWifiState.setValue(WifiManager.WIFI_STATE_ENABLED);
			WifiTrigger wifiOnTrigger = new WifiTrigger();
			wifiOnTrigger.setTriggerData(wifiOnTriggerData);
			activeTriggers.add(wifiOnTrigger);

			WifiOnListener wifiOnListener = new WifiOnListener(this, p_context);
			wifiOnTrigger.register(wifiOnListener, p_context);

			// create trigger for WIFI OFF
			WifiStateTriggerData wifiOffTriggerData = new WifiStateTriggerData();
			wifiOffTriggerData.newWifiState.setValue(WifiManager.WIFI_STATE_DISABLED);
			WifiTrigger wifiOffTrigger = new WifiTrigger();
			wifiOffTrigger.setTriggerData(wifiOffTriggerData);
			activeTriggers.add(wifiOffTrigger);

			WifiOffListener wifiOffListener = new WifiOffListener(this, p_context);
			wifiOffTrigger.register(wifiOffListener, p_context);

			// create trigger for HEADSET PLUGGED
			HeadsetPlugTriggerData headsetPluggedTriggerData = new HeadsetPlugTriggerData();
			// Plug state 1 selects the plugged-in case; the unplugged trigger below uses 0.
			headsetPluggedTriggerData.headsetPlugState.setValue(1);
			HeadsetPlugTrigger headsetPluggedTrigger = new HeadsetPlugTrigger();
			headsetPluggedTrigger.setTriggerData(headsetPluggedTriggerData);
			activeTriggers.add(headsetPluggedTrigger);

			HeadsetPluggedListener headsetPluggedListener = new HeadsetPluggedListener(this, p_context);
			headsetPluggedTrigger.register(headsetPluggedListener, p_context);

			// create trigger for HEADSET UNPLUGGED
			HeadsetPlugTriggerData headsetUnpluggedTriggerData = new HeadsetPlugTriggerData();
			headsetUnpluggedTriggerData.headsetPlugState.setValue(0);
			HeadsetPlugTrigger headsetUnpluggedTrigger = new HeadsetPlugTrigger();
			headsetUnpluggedTrigger.setTriggerData(headsetUnpluggedTriggerData);
			activeTriggers.add(headsetUnpluggedTrigger);

			HeadsetUnpluggedListener headsetUnpluggedListener = new HeadsetUnpluggedListener(this, p_context);
			headsetUnpluggedTrigger.register(headsetUnpluggedListener, p_context);

			// create trigger for AIRPLANE MODE ON
			AirplaneModeTriggerData airplaneModeOnTriggerData = new AirplaneModeTriggerData();
			// Airplane mode data takes a plain boolean field, unlike the settable values used by
			// the other trigger data types.
			airplaneModeOnTriggerData.isAirplaneModeStarted = true;
			AirplaneModeTrigger airplaneModeOnTrigger = new AirplaneModeTrigger();
			airplaneModeOnTrigger.setTriggerData(airplaneModeOnTriggerData);
			activeTriggers.add(airplaneModeOnTrigger);

			AirplaneModeOnListener airplaneModeOnListener = new AirplaneModeOnListener(this, p_context);
			airplaneModeOnTrigger.register(airplaneModeOnListener, p_context);

			// create trigger for AIRPLANE MODE OFF
			AirplaneModeTriggerData airplaneModeOffTriggerData = new AirplaneModeTriggerData();
			airplaneModeOffTriggerData.isAirplaneModeStarted = false;
			AirplaneModeTrigger airplaneModeOffTrigger = new AirplaneModeTrigger();
			airplaneModeOffTrigger.setTriggerData(airplaneModeOffTriggerData);
			activeTriggers.add(airplaneModeOffTrigger);

			AirplaneModeOffListener airplaneModeOffListener = new AirplaneModeOffListener(this, p_context);
			airplaneModeOffTrigger.register(airplaneModeOffListener, p_context);

			// create trigger for SILENT
			SoundModeTriggerData silentTriggerData = new SoundModeTriggerData();
			// One sound-mode trigger is built for each of the three AudioManager ringer modes:
			// silent here, then vibrate, then normal.
			silentTriggerData.targetSoundMode.setValue(AudioManager.RINGER_MODE_SILENT);
			SoundModeTrigger silentTrigger = new SoundModeTrigger();
			silentTrigger.setTriggerData(silentTriggerData);
			activeTriggers.add(silentTrigger);

			SoundModeSilentListener silentListener = new SoundModeSilentListener(this, p_context);
			silentTrigger.register(silentListener, p_context);

			// create trigger for VIBRATE
			SoundModeTriggerData vibrateTriggerData = new SoundModeTriggerData();
			vibrateTriggerData.targetSoundMode.setValue(AudioManager.RINGER_MODE_VIBRATE);
			SoundModeTrigger vibrateTrigger = new SoundModeTrigger();
			vibrateTrigger.setTriggerData(vibrateTriggerData);
			activeTriggers.add(vibrateTrigger);

			SoundModeVibrateListener vibrateListener = new SoundModeVibrateListener(this, p_context);
			vibrateTrigger.register(vibrateListener, p_context);

			// create trigger for NORMAL
			SoundModeTriggerData normalTriggerData = new SoundModeTriggerData();
			normalTriggerData.targetSoundMode.setValue(AudioManager.RINGER_MODE_NORMAL);
			SoundModeTrigger normalTrigger = new SoundModeTrigger();
			normalTrigger.setTriggerData(normalTriggerData);
			activeTriggers.add(normalTrigger);

			SoundModeNormalListener normalListener = new SoundModeNormalListener(this, p_context);
			normalTrigger.register(normalListener, p_context);
		}
	}
	
	/**
	 * Matches the sensor name against NigelSensor names, ignoring case, and runs one matching
	 * action at once. Only Wifi, Volume, ScreenBrightness and Bluetooth are handled; AirplaneMode,
	 * Headphones, GPS and unknown names are just logged. An unsupported status is logged and
	 * nothing runs. It does not depend on start having been called.
	 */
	public static void executeSensorAction(Context context, String sensor, String sensorStatus) {
		if (NigelSensor.Wifi.name().equalsIgnoreCase(sensor)) {
			// WIFI
			WifiStateActionData wifiActionData = new WifiStateActionData();

			// Status text is compared ignoring case, so "on", "ON" and "On" all ask for Wi-Fi
			// enabled.
			if ("On".equalsIgnoreCase(sensorStatus)) {
				wifiActionData.newWifiState.setValue(WifiManager.WIFI_STATE_ENABLED);
			} else if ("Off".equalsIgnoreCase(sensorStatus)) {
				wifiActionData.newWifiState.setValue(WifiManager.WIFI_STATE_DISABLED);
			} else {
				LogServices.debug("Error executing wifi sensor - value not supported (" + sensorStatus + ")");
				return;
			}

			WifiAction wifiAction = new WifiAction();
			wifiAction.setData(wifiActionData);
			try {
				wifiAction.execute(context, null);
			} catch (ActionFailedException e) {
				e.printStackTrace();
			}
		} else if (NigelSensor.Volume.name().equalsIgnoreCase(sensor)) {
			// VOLUME
			SoundModeActionData volumeActionData = new SoundModeActionData();
			// -1 means no ring volume was asked for. It stays -1 for Silent and Vibrate, which
			// therefore skip the volume step below.
			int requestedVolume = -1;

			if ("Silent".equalsIgnoreCase(sensorStatus)) {
				volumeActionData.soundModeToSet.setValue(AudioManager.RINGER_MODE_SILENT);
			} else if ("Vibrate".equalsIgnoreCase(sensorStatus)) {
				volumeActionData.soundModeToSet.setValue(AudioManager.RINGER_MODE_VIBRATE);
			} else {
				// check if it's a valid number
				try {
					// Any other status must be a whole number from 0 to 100. A non-number or an
					// out-of-range value is logged and the method returns before any action runs.
					// A valid number selects the normal ringer mode and keeps the percentage for
					// the volume step.
					int newVolume = Integer.parseInt(sensorStatus);

					if (newVolume < 0 || newVolume > 100) {
						throw new Exception("Volume is out of range");
					}

					volumeActionData.soundModeToSet.setValue(AudioManager.RINGER_MODE_NORMAL);
					requestedVolume = newVolume;
				} catch (Exception e) {
					LogUtils.StringHelper.logError("Error executing volume sensor - value not supported (", sensorStatus, ")", e);
					return;
				}
			}

			SetSoundModeAction volumeAction = new SetSoundModeAction();
			volumeAction.setData(volumeActionData);

			try {
				// A failure here is only logged, so the volume step below still runs.
				volumeAction.execute(context, null);
			} catch (ActionFailedException e) {
				LogServices.error("Error executing set sound mode action", e);
			}

			// Runs after the ringer mode is set and scales the percentage to the ring stream's own
			// range. For example, 50 with a maximum of 7 gives 3.5, which rounds to 4; 100 gives
			// the maximum and 0 gives 0. Flags of 0 change the volume without showing volume UI.
			if (requestedVolume >= 0) {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
				audioManager.setStreamVolume(AudioManager.STREAM_RING, Math.round(requestedVolume * maxVolume / 100f), 0);
			}
		} else if (NigelSensor.ScreenBrightness.name().equalsIgnoreCase(sensor)) {
			// Screen Brightness
			try {
				ScreenBrightnessActionData brightnessActionData = new ScreenBrightnessActionData();

				// Parsing, the range check and the action all sit in one try. An invalid number, a
				// value outside 0 to 100, or a failing action therefore all end in the same "value
				// not supported" log.
				int brightness = Integer.parseInt(sensorStatus);

				if (brightness < 0 || brightness > 100) {
					throw new Exception("Brightness is out of range");
				}

				// Switches automatic brightness off so the given level applies, and passes the 0
				// to 100 value on unchanged.
				brightnessActionData.useAutomaticBrightness = false;
				brightnessActionData.screenBrightness.setValue(brightness);

				ScreenBrightnessAction brightnessAction = new ScreenBrightnessAction();
				brightnessAction.setData(brightnessActionData);
				brightnessAction.execute(context, null);
			} catch (Exception e) {
				LogUtils.StringHelper.logError("Error executing screen brightness sensor - value not supported (", sensorStatus,
						")", e);
				return;
			}
		} else if (NigelSensor.Bluetooth.name().equalsIgnoreCase(sensor)) {
			// BLUETOOTH
			BluetoothActionData bluetoothActionData = new BluetoothActionData();

			// Same On/Off matching as for Wi-Fi; any other status is logged and nothing runs.
			if ("On".equalsIgnoreCase(sensorStatus)) {
				bluetoothActionData.newBluetoothState.setValue(BluetoothAdapter.STATE_ON);
			} else if ("Off".equalsIgnoreCase(sensorStatus)) {
				bluetoothActionData.newBluetoothState.setValue(BluetoothAdapter.STATE_OFF);
			} else {
				LogServices.debug("Error executing bluetooth sensor - value not supported (" + sensorStatus + ")");
				return;
			}

			BluetoothAction bluetoothAction = new BluetoothAction();
			bluetoothAction.setData(bluetoothActionData);
			try {
				bluetoothAction.execute(context, null);
			} catch (ActionFailedException e) {
				e.printStackTrace();
			}
		} else {
			LogServices.debug("Unsupported sensor executed (" + sensor + ")");
		}
	}

	/**
	 * A second call while an instance exists does nothing. If the companion package is missing,
	 * nothing is created, and a later call checks again.
	 */
	public static synchronized void start(Context p_context) {
		if (instance == null) {
			if (PackageUtils.isPackageInstalled(p_context, "com.lorlara.dornerio.nigelagent")) {
				instance = new NigelService(p_context);
			}
		}
	}
	
	/**
	 * Unregisters each trigger with the given context, then drops both the list and the instance
	 * so that start can build a fresh set. When not started it only logs. An exception inside the
	 * loop skips the remaining unregister calls, is logged, and leaves instance and the list
	 * unchanged.
	 */
	public static synchronized void stop(Context p_context) {
		try {
			LogServices.info("Stopping Nigel service");
			
			if (instance != null && activeTriggers != null) {
				for (Trigger trigger : activeTriggers) {
					trigger.unregister(p_context);
				}
	
				activeTriggers.clear();
				activeTriggers = null;
	
				instance = null;
			}
		} catch (Exception e) {
			LogServices.error("Error stopping Nigel service", e);
		}
	}

	/**
	 * These constant names are the strings used on both paths. broadcastSensorUpdate sends name(),
	 * and executeSensorAction compares incoming names to them ignoring case, so renaming a
	 * constant changes the expected strings.
	 */
	public enum NigelSensor {
		Bluetooth, Wifi, AirplaneMode, Headphones, GPS, Volume, ScreenBrightness
	}
}
