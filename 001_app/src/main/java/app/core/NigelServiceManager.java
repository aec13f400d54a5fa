/*
 * Links the app's system-state triggers with a sensor agent. The constructor builds and starts a
 * fixed set of Bluetooth, wifi, headset, airplane-mode and sound-mode triggers and keeps them in
 * the static sensors list, which stop later walks to end each one. reportSensorValue broadcasts a
 * sensor's name, status and parameters to the agent package. executeSensorAction turns an incoming
 * sensor name and value into a wifi, sound, brightness or Bluetooth action.
 * registerTimeZoneListener keeps weakly held time-zone listeners behind one shared receiver, and
 * compressStackTrace shortens traces that repeat a cycle. The remaining callbacks are stubs or
 * post events.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ActionFailedException;
import DorneRio.BaseClasses.TimeZoneChangeListener;
import DorneRio.Services.LogServices;

import actiondata.ScreenBrightnessAction;
import actiondata.SetBluetoothStateData;
import actiondata.SetWifiStateActionData;
import actiondata.SoundModeAction;

import tasks.BuiltInAction;
import app.tasks.ActionUtils;
import app.tasks.SystemSettingAction;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import org.greenrobot.eventbus.EventBus;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;


import app.data.Startable;
import app.data.Trigger;
import app.data.TriggerListener;

import events.LocationEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.WeakHashMap;


import org.json.JSONObject;





import app.support.StackTraceTrimmer;

import app.trigger2.AirplaneModeTrigger;
import app.trigger2.BluetoothStateTrigger;
import app.trigger2.HeadsetPlugStateTriggerData;
import app.trigger2.SoundModeTrigger;
import app.trigger2.WifiStateTriggerData;

import app.trigger.SystemStateTrigger;
import app.trigger.SystemTrigger;

public final class NigelServiceManager implements ResultCallback, SuccessContinuation {
   /**
    * The static list of triggers the constructor starts. stop ends each trigger and sets the list
    * to null.
    */
   public static ArrayList sensors;
   /**
    * stop acts only while instance is non-null, and clears it along with sensors.
    */
   public static NigelServiceManager instance;
   public static WeakHashMap listeners;
   /**
    * Set at most once, by registerTimeZoneListener, and not replaced afterwards within this class.
    */
   public static TimeZoneChangeListener.TimeZoneChangedReceiver timeZoneReceiver;
   public static NigelServiceManager pendingInstance;

   /**
    * Builds eleven triggers: two each for Bluetooth, wifi, headset and airplane mode, and three
    * for sound mode. Each starts with a SensorAction holding this manager, the context and its own
    * code from 0 to 10. Each trigger is added to sensors before it starts listening.
    */
   public NigelServiceManager(Context context) {
      synchronized (this) {
         AppLog.log(LogServices.LogSeverity.Info, "Starting Nigel service");
         // A new list replaces any earlier static list.
         sensors = new ArrayList<>();
         BluetoothStateTrigger bluetoothOn = new BluetoothStateTrigger();
         // The Bluetooth pair uses 12 and 10, the same values executeSensorAction sets for On and
         // Off.
         bluetoothOn.newBluetoothState.setValue(Integer.valueOf(12));
         SystemTrigger bluetoothOnTrigger = new SystemTrigger(3);
         bluetoothOnTrigger.data = bluetoothOn;
         sensors.add(bluetoothOnTrigger);
         bluetoothOnTrigger.startListening(new SensorAction(this, context, 2), context);
         BluetoothStateTrigger bluetoothOff = new BluetoothStateTrigger();
         bluetoothOff.newBluetoothState.setValue(Integer.valueOf(10));
         SystemTrigger bluetoothOffTrigger = new SystemTrigger(3);
         bluetoothOffTrigger.data = bluetoothOff;
         sensors.add(bluetoothOffTrigger);
         bluetoothOffTrigger.startListening(new SensorAction(this, context, 3), context);
         WifiStateTriggerData wifiOn = new WifiStateTriggerData();
         // Likewise, wifi uses 3 and 1, matching On and Off in executeSensorAction.
         wifiOn.newWifiState.setValue(Integer.valueOf(3));
         SystemStateTrigger wifiOnTrigger = new SystemStateTrigger(4);
         wifiOnTrigger.data = wifiOn;
         sensors.add(wifiOnTrigger);
         wifiOnTrigger.startListening(new SensorAction(this, context, 4), context);
         WifiStateTriggerData wifiOff = new WifiStateTriggerData();
         wifiOff.newWifiState.setValue(Integer.valueOf(1));
         SystemStateTrigger wifiOffTrigger = new SystemStateTrigger(4);
         wifiOffTrigger.data = wifiOff;
         sensors.add(wifiOffTrigger);
         wifiOffTrigger.startListening(new SensorAction(this, context, 5), context);
         HeadsetPlugStateTriggerData headsetPlugged = new HeadsetPlugStateTriggerData();
         headsetPlugged.headsetPlugState.setValue(Integer.valueOf(1));
         SystemStateTrigger headsetPluggedTrigger = new SystemStateTrigger(1);
         headsetPluggedTrigger.data = headsetPlugged;
         sensors.add(headsetPluggedTrigger);
         headsetPluggedTrigger.startListening(new SensorAction(this, context, 6), context);
         HeadsetPlugStateTriggerData headsetUnplugged = new HeadsetPlugStateTriggerData();
         headsetUnplugged.headsetPlugState.setValue(Integer.valueOf(0));
         SystemStateTrigger headsetUnpluggedTrigger = new SystemStateTrigger(1);
         headsetUnpluggedTrigger.data = headsetUnplugged;
         sensors.add(headsetUnpluggedTrigger);
         headsetUnpluggedTrigger.startListening(new SensorAction(this, context, 7), context);
         AirplaneModeTrigger airplaneOn = new AirplaneModeTrigger();
         airplaneOn.isAirplaneModeStarted = true;
         SystemTrigger airplaneOnTrigger = new SystemTrigger(0);
         airplaneOnTrigger.data = airplaneOn;
         sensors.add(airplaneOnTrigger);
         airplaneOnTrigger.startListening(new SensorAction(this, context, 8), context);
         AirplaneModeTrigger airplaneOff = new AirplaneModeTrigger();
         airplaneOff.isAirplaneModeStarted = false;
         SystemTrigger airplaneOffTrigger = new SystemTrigger(0);
         airplaneOffTrigger.data = airplaneOff;
         sensors.add(airplaneOffTrigger);
         airplaneOffTrigger.startListening(new SensorAction(this, context, 9), context);
         SoundModeTrigger silentMode = new SoundModeTrigger();
         // Sound mode targets 0, 1 and 2 are the values executeSensorAction uses for Silent,
         // Vibrate and a numeric volume.
         silentMode.targetSoundMode.setValue(Integer.valueOf(0));
         SystemStateTrigger silentModeTrigger = new SystemStateTrigger(2);
         silentModeTrigger.data = silentMode;
         sensors.add(silentModeTrigger);
         silentModeTrigger.startListening(new SensorAction(this, context, 10), context);
         SoundModeTrigger vibrateMode = new SoundModeTrigger();
         vibrateMode.targetSoundMode.setValue(Integer.valueOf(1));
         SystemStateTrigger vibrateModeTrigger = new SystemStateTrigger(2);
         vibrateModeTrigger.data = vibrateMode;
         sensors.add(vibrateModeTrigger);
         // The codes wrap around: after 2 to 10 above, vibrate gets 0 and normal gets 1.
         vibrateModeTrigger.startListening(new SensorAction(this, context, 0), context);
         SoundModeTrigger normalMode = new SoundModeTrigger();
         normalMode.targetSoundMode.setValue(Integer.valueOf(2));
         SystemStateTrigger normalModeTrigger = new SystemStateTrigger(2);
         normalModeTrigger.data = normalMode;
         sensors.add(normalModeTrigger);
         normalModeTrigger.startListening(new SensorAction(this, context, 1), context);
      }
   }

   /**
    * Does nothing unless context is non-null and the agent package is installed. The broadcast
    * itself goes through the app-wide context from AppContextHolder, and manager is not read.
    */
   public static void reportSensorValue(NigelServiceManager manager, Context context, NigelService.NigelSensor sensor, String status, String[] params) {
      if (context != null && AppUtils.isPackageInstalled(context, "com.lorlara.dornerio.nigelagent")) {
         Intent intent = new Intent("com.lorlara.dornerio.nigelagent.NIGEL_SENSOR_UPDATE");
         intent.putExtra("extra_timestamp", System.currentTimeMillis());
         intent.putExtra("extra_sensor_name", sensor.name());
         intent.putExtra("extra_sensor_status", status);
         // params holds alternating key/value entries
         Hashtable paramsTable = new Hashtable<>();
         // params must have an even length. Key a, value 1, key b, value 2 becomes a table of two
         // entries, while an odd count fails with ArrayIndexOutOfBoundsException on the last key.
         // A null entry throws NullPointerException in Hashtable.
         for (int i = 0; i < params.length; i += 2) {
            paramsTable.put(params[i], params[i + 1]);
         }
         intent.putExtra("extra_sensor_params", paramsTable);
         AppContextHolder.appContext.sendBroadcast(intent);
      }
   }

   /**
    * Matches the sensor name and value without regard to case and runs at most one action.
    * Unsupported names or values are only logged.
    */
   public static void executeSensorAction(Context context, String sensorName, String value) {
      if ("Wifi".equalsIgnoreCase(sensorName)) {
         SetWifiStateActionData wifiData = new SetWifiStateActionData();
         // On sets 3 and Off sets 1. Any other value logs a warning and returns before an action
         // is built.
         if ("On".equalsIgnoreCase(value)) {
            wifiData.newWifiState.setValue(Integer.valueOf(3));
         } else {
            if (!"Off".equalsIgnoreCase(value)) {
               AppLog.warn("Error executing wifi sensor - value not supported (" + value + ")");
               return;
            }

            wifiData.newWifiState.setValue(Integer.valueOf(1));
         }

         BuiltInAction runner = new BuiltInAction(26);
         runner.data = wifiData;

         try {
            runner.performAction(context, null);
         } catch (ActionFailedException e) {
            // A failed action is printed, not rethrown.
            e.printStackTrace();
         }
      } else if ("Volume".equalsIgnoreCase(sensorName)) {
         SoundModeAction soundData = new SoundModeAction();
         // -1 means no volume change. Only a valid numeric value replaces it.
         int requestedVolume = -1;
         if ("Silent".equalsIgnoreCase(value)) {
            soundData.soundModeToSet.setValue(Integer.valueOf(0));
         } else if ("Vibrate".equalsIgnoreCase(value)) {
            soundData.soundModeToSet.setValue(Integer.valueOf(1));
         } else {
            // Any whole number from 0 to 100 selects sound mode 2. The number is not stored in
            // soundData; it is applied to the ring stream after the action runs.
            try {
               int volume = Integer.parseInt(value);
               if (volume < 0 || volume > 100) {
                  // Out-of-range numbers and non-numbers both reach the catch below, are logged,
                  // and end the method.
                  throw new Exception("Volume is out of range");
               }

               soundData.soundModeToSet.setValue(Integer.valueOf(2));
               requestedVolume = volume;
            } catch (Exception e) {
               ActionUtils.logError("Error executing volume sensor - value not supported (", value, ")", e);
               return;
            }
         }

         SystemSettingAction action = new SystemSettingAction();
         action.data = soundData;

         try {
            action.performAction(context, null);
         } catch (ActionFailedException e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error executing set sound mode action", e);
         }

         // The ring volume is scaled to the stream maximum and rounded. A value of 50 on a stream
         // whose maximum is 7 gives 350 / 100 = 3.5, which is set as 4. This step runs even when
         // the sound mode action failed.
         if (requestedVolume >= 0) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, Math.round(requestedVolume * maxVolume / 100f), 0);
         }
      } else if ("ScreenBrightness".equalsIgnoreCase(sensorName)) {
         try {
            ScreenBrightnessAction brightnessData = new ScreenBrightnessAction();
            int brightness = Integer.parseInt(value);
            // Brightness must be a whole number from 0 to 100. It switches automatic brightness
            // off, and the number is stored unscaled in screenBrightness.patch.
            if (brightness < 0 || brightness > 100) {
               throw new Exception("Brightness is out of range");
            }

            brightnessData.useAutomaticBrightness = false;
            brightnessData.screenBrightness.patch = brightness;
            BuiltInAction runner = new BuiltInAction(20);
            runner.data = brightnessData;
            runner.performAction(context, null);
         } catch (Exception e) {
            ActionUtils.logError("Error executing screen brightness sensor - value not supported (", value, ")", e);
            return;
         }
      } else if ("Bluetooth".equalsIgnoreCase(sensorName)) {
         SetBluetoothStateData bluetoothData = new SetBluetoothStateData();
         if ("On".equalsIgnoreCase(value)) {
            // On sets 12 and Off sets 10. Other values log a warning and return.
            bluetoothData.newBluetoothState.setValue(Integer.valueOf(12));
         } else {
            if (!"Off".equalsIgnoreCase(value)) {
               AppLog.warn("Error executing bluetooth sensor - value not supported (" + value + ")");
               return;
            }

            bluetoothData.newBluetoothState.setValue(Integer.valueOf(10));
         }

         BuiltInAction runner = new BuiltInAction(17);
         runner.data = bluetoothData;

         try {
            runner.performAction(context, null);
         } catch (ActionFailedException e) {
            e.printStackTrace();
         }
      } else {
         AppLog.warn("Unsupported sensor executed (" + sensorName + ")");
      }
   }

   /**
    * Records the listener as a key in a WeakHashMap with null values, used as a set, so a listener
    * can be reclaimed once nothing else holds it.
    */
   public static void registerTimeZoneListener(Startable listener) {
      if (TimeZoneChangeListener.listeners == null) {
         TimeZoneChangeListener.listeners = new WeakHashMap<>();
      }

      // Puts synchronize on the map itself, since WeakHashMap is not thread safe.
      synchronized (TimeZoneChangeListener.listeners) {
         TimeZoneChangeListener.listeners.put(listener, null);
      }

      // The receiver is registered at most once. If AppContextHolder.appContext is still null, registration is retried
      // on the next call.
      if (timeZoneReceiver == null && AppContextHolder.appContext != null) {
         // The receiver dispatches TimeZoneChangeListener's listeners, where the listener went above.
         timeZoneReceiver = new TimeZoneChangeListener().new TimeZoneChangedReceiver();
         IntentFilter filter = new IntentFilter("android.intent.action.TIMEZONE_CHANGED");
         AppUtils.registerReceiverCompat(AppContextHolder.appContext, timeZoneReceiver, filter);
      }
   }

   /**
    * Synchronized on the class, so concurrent stops run one at a time. Each trigger gets
    * onStopListening with the given context, then the list is emptied and dropped. Any exception
    * is logged and swallowed.
    */
   public static synchronized void stop(Context context) {
      try {
         AppLog.log(LogServices.LogSeverity.Info, "Stopping Nigel service");
         if (instance != null) {
            ArrayList currentSensors = NigelServiceManager.sensors;
            if (currentSensors != null) {
               for (Trigger trigger : (ArrayList<Trigger>) currentSensors) {
                  trigger.onStopListening(context);
               }
               NigelServiceManager.sensors.clear();
               NigelServiceManager.sensors = null;
               instance = null;
            }
         }
      } catch (Exception e) {
         AppLog.log(LogServices.LogSeverity.Error, "Error stopping Nigel service", e);
      }
   }

   public void clear() {
   }

   public String name() {
      return null;
   }

   @Override
   public void onFinished() {
   }

   public void onOutgoingCall(Trigger trigger) {
      AppLog.debug("Outgoing call identified by CallStateTrigger");
   }

   // Collapses repeated call cycles, keeping at most ten repetitions of each
   public StackTraceElement[] compressStackTrace(StackTraceElement[] elements) {
      // lastSeen maps an element to the index where it last started a step. A new match at
      // distance d is a cycle candidate of length d, confirmed only when the next d elements equal
      // the d before them.
      HashMap lastSeen = new HashMap<>();
      StackTraceElement[] trimmed = new StackTraceElement[elements.length];
      int repeatCount = 1;
      int size = 0;
      int index = 0;

      while (index < elements.length) {
         StackTraceElement element = elements[index];
         Integer previousIndex = (Integer) lastSeen.get(element);
         boolean repeated = false;
         int cycleLength = 0;
         if (previousIndex != null) {
            cycleLength = index - previousIndex;
            // A cycle that would run past the end of the array is not checked, and the element is
            // kept as is.
            if (index + cycleLength <= elements.length) {
               repeated = true;
               for (int offset = 0; offset < cycleLength; offset++) {
                  if (!elements[previousIndex + offset].equals(elements[index + offset])) {
                     repeated = false;
                     break;
                  }
               }
            }
         }

         int lastIndex;
         if (repeated) {
            // repeatCount counts occurrences of the current cycle, including the first. For twelve
            // equal elements in a row, the first is kept, nine repeats are copied until the count
            // reaches 10, and the last two are dropped, leaving ten.
            if (repeatCount < 10) {
               System.arraycopy(elements, index, trimmed, size, cycleLength);
               size += cycleLength;
               repeatCount++;
            }
            // A copied or dropped cycle is skipped as a whole, and lastSeen is updated only for
            // its first element.
            lastIndex = index + cycleLength - 1;
         } else {
            trimmed[size] = elements[index];
            size++;
            repeatCount = 1;
            lastIndex = index;
         }

         lastSeen.put(element, index);
         index = lastIndex + 1;
      }

      StackTraceElement[] result = new StackTraceElement[size];
      System.arraycopy(trimmed, 0, result, 0, size);
      // When nothing was removed, the original array is returned rather than the copy.
      if (size < elements.length) {
         return result;
      }

      return elements;
   }

   @Override
   public void onStatus(int status) {
      // Each status is posted as a LocationEvent on the default EventBus.
      EventBus.getDefault().post(new LocationEvent(status));
   }

   public void append(long timestamp, String message) {
   }

   @Override
   public Task then(Object result) {
      // Ignores its input and returns an already completed Task holding true.
      return Tasks.forResult(Boolean.TRUE);
   }

   /**
    * Starts no triggers and leaves every static field untouched.
    */
   public NigelServiceManager() {
   }
}
