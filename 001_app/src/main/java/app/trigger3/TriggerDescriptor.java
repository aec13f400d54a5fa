/*
 * Describes every kind of automation trigger by a single integer type code and builds a new
 * trigger for that code. Each method switches on the same triggerType. Codes 0 to 21 each have
 * their own branch, and any other value, negative ones included, falls to the default branch,
 * which stands for the Wifi network connection state trigger everywhere. createTrigger returns a
 * new, initialised trigger object. The other methods give the strings, resource ids, category,
 * lock feature, permissions, persistence and device support that go with that code.
 */
package app.trigger3;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.DorneRioBuilder.ActionTriggerCategory;
import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.Services.VersionConfig.LockedFeature;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import builders.TriggerBuilderBase;
import app.core.AppUtils3;
import app.core.GisServices;
import app.core.AppLog;
import app.core.WearPeerNotifier;
import app.database.DorneRioDbHelper;
import app.tasks.ActionUtils;
import app.tasks.MultiActionReceiver;
import app.trigger.ActivityRecognitionTrigger;
import app.trigger.BatteryTrigger;
import app.trigger.BluetoothConnectedTrigger;
import app.trigger.BluetoothScanReceiver;
import app.trigger.CalendarTrigger;
import app.trigger.CellIdTrigger;
import app.trigger.CompositeAndTrigger;
import app.trigger.GpsActiveStateTrigger;
import app.trigger.IBeaconBleTrigger;
import app.trigger.RuleHistoryClickListener;
import app.trigger.LorvivelTrigger;
import app.trigger.OutgoingCallTrigger;
import app.trigger.SensorTrigger;
import app.trigger.SmsFromContactTrigger;
import app.trigger.SystemStateTrigger;
import app.trigger.SystemTrigger;
import app.trigger.UsbConnectionStateTrigger;
import app.trigger.WeatherTrigger;
import app.trigger.WeatherTrigger2;
import app.trigger.WearConnectionTrigger;

/**
 * One instance stands for one trigger kind. The type code is fixed at construction, and every
 * override reads it, so one instance always answers consistently for the same kind.
 */
public final class TriggerDescriptor extends TriggerBuilderBase {
    /**
     * Chooses the branch in every switch below. Values 0 to 21 are distinct kinds, and every other
     * value behaves as the Wifi network connection state trigger.
     */
    public final int triggerType;

    public TriggerDescriptor(int triggerType) {
        this.triggerType = triggerType;
    }

    @Override
    public final Object createTrigger() {
        // Each call builds a new object, so callers get independent triggers. Several codes share
        // a class and differ only in the constructor argument: SystemTrigger is built with 1, 2, 3
        // and 5 for codes 2, 3, 5 and 16, and SystemStateTrigger with 2 for code 18 and 3 for the
        // default.
        switch (this.triggerType) {
            case 0:
                {
                    CompositeAndTrigger trigger = new CompositeAndTrigger();
                    // Zero stands for "not launched yet", and the listener starts unset. These
                    // fields are given explicitly here rather than left to the constructor.
                    trigger.lastLaunchTime = 0L;
                    trigger.dummyListener = null;
                    return trigger;
                }
            case 1:
                {
                    ActivityRecognitionTrigger trigger = new ActivityRecognitionTrigger();
                    trigger.matched = false;
                    // Starts at Long.MIN_VALUE so the first real update time always compares as
                    // later.
                    // Bound to the main looper, so anything posted through this handler runs on
                    // the main thread, whichever thread built the trigger.
                    trigger.handler = new Handler(Looper.getMainLooper());
                    trigger.playListening = false;
                    trigger.intelListening = false;
                    // Takes the next value from a counter shared by all activity recognition
                    // triggers. Two triggers built one after the other get different request
                    // codes, for example 5 and then 6.
                    trigger.requestCode = ActivityRecognitionTrigger.requestCodeCounter.incrementAndGet();
                    // Zero core threads and at most one thread, so tasks run one at a time, and an
                    // idle thread ends after one minute. The queue holds 10 waiting tasks. For
                    // example, while one task runs, submissions 2 to 11 wait and a 12th makes the
                    // oldest waiting task be dropped.
                    trigger.executor = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue(10),
                            new ThreadPoolExecutor.DiscardOldestPolicy());
                    // The receiver holds a reference back to this trigger, and the 7 selects its
                    // mode. The trigger and its receiver are created together and stay paired.
                    trigger.fenceReceiver = new MultiActionReceiver(trigger, 7);
                    return trigger;
                }
            case 2:
                return new SystemTrigger(1);
            case 3:
                return new SystemTrigger(2);
            case 4:
                return new BluetoothConnectedTrigger();
            case 5:
                return new SystemTrigger(3);
            case 6:
                {
                    CalendarTrigger trigger = new CalendarTrigger();
                    // Placeholder only. It is overwritten inside the lock below before the trigger
                    // is returned, so callers never see -1.
                    trigger.instanceIndex = -1;
                    trigger.receiver = null;
                    trigger.pendingIntents = new ArrayList<>();
                    // Each calendar trigger gets the next running id
                    synchronized (CalendarTrigger.class) {
                        // Reading and incrementing happen under the same class lock. Without that
                        // lock, two threads building calendar triggers at once could read the same
                        // counter value and give both triggers one index.
                        trigger.instanceIndex = CalendarTrigger.instanceCounter;
                        // The counter is a boxed Integer, so it is unboxed, increased and boxed
                        // again. For example, a counter of 4 gives this trigger index 4 and leaves
                        // the counter at 5 for the next one.
                        CalendarTrigger.instanceCounter = CalendarTrigger.instanceCounter.intValue() + 1;
                        // Returning from inside the synchronized block releases the class lock as
                        // the method exits.
                        return trigger;
                    }
                }
            case 7:
                {
                    CellIdTrigger trigger = new CellIdTrigger();
                    trigger.cellStateListener = null;
                    trigger.signalListener = null;
                    trigger.listener = null;
                    return trigger;
                }
            case 8:
                {
                    GpsActiveStateTrigger trigger = new GpsActiveStateTrigger();
                    trigger.lastGpsEnabled = false;
                    return trigger;
                }
            case 9:
                {
                    IBeaconBleTrigger trigger = new IBeaconBleTrigger();
                    // Both receivers point at the same trigger and differ only in the mode
                    // argument, 0 for one and 1 for the other, so one trigger owns two separate
                    // receivers.
                    trigger.adapterStateReceiver = new BluetoothScanReceiver(trigger, 0);
                    trigger.scanFinishedReceiver = new BluetoothScanReceiver(trigger, 1);
                    return trigger;
                }
            case 10:
                return new RuleHistoryClickListener(0);
            case 11:
                return new LorvivelTrigger();
            case 12:
                return new WeatherTrigger2();
            case 13:
                return new OutgoingCallTrigger();
            case 14:
                {
                    // Built with argument 2 and starting not matched, so the first matching state
                    // is treated as a change.
                    BatteryTrigger trigger = new BatteryTrigger(2);
                    trigger.wasMatched = false;
                    return trigger;
                }
            case 15:
                return new SmsFromContactTrigger(1);
            case 16:
                return new SystemTrigger(5);
            case 17:
                {
                    SensorTrigger trigger = new SensorTrigger();
                    trigger.sensorManager = null;
                    // Every runtime field starts null and the launched flag starts as
                    // Boolean.FALSE. Nothing here creates a SensorManager, sensor, handler or
                    // delayed runnable.
                    trigger.triggerLaunched = Boolean.FALSE;
                    trigger.sensor = null;
                    trigger.delayedRunnable = null;
                    trigger.lastEvent = null;
                    trigger.handler = null;
                    return trigger;
                }
            case 18:
                return new SystemStateTrigger(2);
            case 19:
                {
                    UsbConnectionStateTrigger trigger = new UsbConnectionStateTrigger();
                    trigger.usbConnected = false;
                    trigger.receiver = null;
                    return trigger;
                }
            case 20:
                return new WearConnectionTrigger();
            case 21:
                return new WeatherTrigger();
            default:
                // Catches every code outside 0 to 21, not only the Wifi code.
                return new SystemStateTrigger(3);
        }
    }

    /**
     * Plain, untranslated names. getDisplayNameResId supplies the label shown to users.
     */
    @Override
    public final String getName() {
        // Each branch returns a fixed English string. The text for case 12 is the same text that
        // the case 12 query in isSupportedOnDevice searches for inside stored rules.
        switch (this.triggerType) {
            case 0:
                return "[Composite AND Trigger]";
            case 1:
                return "Activity Recognition Trigger";
            case 2:
                return "Any SMS Trigger";
            case 3:
                return "Background Data Setting Changed Trigger";
            case 4:
                return "Bluetooth Device Connected Trigger";
            case 5:
                return "Bluetooth State Trigger";
            case 6:
                return "Calendar Trigger";
            case 7:
                return "Cell ID Trigger";
            case 8:
                return "GPS Active State Trigger";
            case 9:
                return "IBeacon BLE Trigger";
            case 10:
                return "Mobile Data State Trigger";
            case 11:
                return "Lorvivel Trigger";
            case 12:
                return "Nooly Weather Trigger";
            case 13:
                return "Outgoing Call Trigger";
            case 14:
                return "Power Disconnected Trigger";
            case 15:
                return "SMS From Contact Trigger";
            case 16:
                return "Screen Off Trigger";
            case 17:
                return "Sensor Trigger";
            case 18:
                return "Sound Mode Changed Trigger";
            case 19:
                return "USB Connection State Trigger";
            case 20:
                return "Wear Connection Trigger";
            case 21:
                return "Weather Trigger";
            default:
                return "Wifi Network Connection State Trigger";
        }
    }

    @Override
    public final int getDescriptionResId() {
        // Maps each code to the string resource id of its default description. Every code outside
        // 0 to 21 gets the Wifi description.
        switch (this.triggerType) {
            case 0:
                return R.string.trigger_desc_composite_and_trigger_default;
            case 1:
                return R.string.trigger_desc_activity_recognition_trigger_default;
            case 2:
                return R.string.trigger_desc_any_sms_trigger_default;
            case 3:
                return R.string.trigger_desc_background_data_setting_changed_trigger_default;
            case 4:
                return R.string.trigger_desc_bluetooth_device_connected_trigger_default;
            case 5:
                return R.string.trigger_desc_bluetooth_state_trigger_default;
            case 6:
                return R.string.trigger_desc_calendar_trigger_default;
            case 7:
                return R.string.trigger_desc_cell_id_trigger_default;
            case 8:
                return R.string.trigger_desc_gps_active_state_trigger_default;
            case 9:
                return R.string.trigger_desc_ibeacon_ble_trigger_default;
            case 10:
                return R.string.trigger_desc_mobile_data_state_trigger_default;
            case 11:
                return R.string.trigger_desc_lorvivel_default;
            case 12:
                return R.string.trigger_desc_nooly_weather_trigger_default;
            case 13:
                return R.string.trigger_desc_outgoing_call_trigger_default;
            case 14:
                return R.string.trigger_desc_power_disconnected_trigger_default;
            case 15:
                return R.string.trigger_desc_sms_from_contact_trigger_default;
            case 16:
                return R.string.trigger_desc_screen_off_trigger_default;
            case 17:
                return R.string.trigger_desc_sensor_trigger_default;
            case 18:
                return R.string.trigger_desc_sound_mode_changed_trigger_default;
            case 19:
                return R.string.trigger_desc_usb_connection_state_trigger_default;
            case 20:
                return R.string.trigger_desc_wear_connection_default;
            case 21:
                return R.string.trigger_desc_weather_trigger_default;
            default:
                return R.string.trigger_desc_wifi_network_connection_state_trigger_default;
        }
    }

    @Override
    public final int getDisplayNameResId() {
        // Each branch returns a string resource id that callers resolve in the current locale.
        // Codes outside 0 to 21 get the Wifi label.
        switch (this.triggerType) {
            case 0:
                return R.string.trigger_display_name_composite_and_trigger;
            case 1:
                return R.string.trigger_display_name_activity_recognition_trigger;
            case 2:
                return R.string.trigger_display_name_any_sms_trigger;
            case 3:
                return R.string.trigger_display_name_backgrounod_data_setting_changed_trigger;
            case 4:
                return R.string.trigger_display_name_bluetooth_device_connected_trigger;
            case 5:
                return R.string.trigger_display_name_bluetooth_state_trigger;
            case 6:
                return R.string.trigger_display_name_calendar_trigger;
            case 7:
                return R.string.trigger_display_name_cell_id_trigger;
            case 8:
                return R.string.trigger_display_name_gps_active_state_trigger;
            case 9:
                return R.string.trigger_display_name_ibeacon_ble_trigger;
            case 10:
                return R.string.trigger_display_name_mobile_data_state_trigger;
            case 11:
                return R.string.trigger_display_name_lorvivel_trigger;
            case 12:
                return R.string.trigger_display_name_nooly_weather_trigger;
            case 13:
                return R.string.trigger_display_name_outgoing_call_trigger;
            case 14:
                return R.string.trigger_display_name_power_disconnected_trigger;
            case 15:
                return R.string.trigger_display_name_sms_from_contact_trigger;
            case 16:
                return R.string.trigger_display_name_screen_off_trigger;
            case 17:
                return R.string.trigger_display_name_sensor_trigger;
            case 18:
                return R.string.trigger_display_name_sound_mode_changed_trigger;
            case 19:
                return R.string.trigger_display_name_usb_connection_state_trigger;
            case 20:
                return R.string.trigger_display_name_wear_connection_trigger;
            case 21:
                return R.string.trigger_display_name_nooly_weather_trigger;
            default:
                return R.string.trigger_display_name_wifi_network_connection_state_trigger;
        }
    }

    @Override
    public final ActionTriggerCategory getCategory() {
        // Codes 0, 6 and 17 return Locked while isLocked() is true and their usual category
        // otherwise. These are the same three codes that getLockedFeature maps to specific
        // features. Codes 12 and 21 share the Weather branch, and codes 14 and 19 share the Power
        // branch.
        switch (this.triggerType) {
            case 0:
                return isLocked() ? ActionTriggerCategory.Locked : ActionTriggerCategory.Composite;
            case 1:
                return ActionTriggerCategory.UserContext;
            case 2:
                return ActionTriggerCategory.PhoneAndMessaging;
            case 3:
                return ActionTriggerCategory.Data;
            case 4:
                return ActionTriggerCategory.Bluetooth;
            case 5:
                return ActionTriggerCategory.Bluetooth;
            case 6:
                return isLocked() ? ActionTriggerCategory.Locked : ActionTriggerCategory.UserContext;
            case 7:
                return ActionTriggerCategory.Location;
            case 8:
                return ActionTriggerCategory.Location;
            case 9:
                return ActionTriggerCategory.Bluetooth;
            case 10:
                return ActionTriggerCategory.Data;
            case 11:
                return ActionTriggerCategory.UserContext;
            case 12:
            case 21:
                return ActionTriggerCategory.Weather;
            case 13:
                return ActionTriggerCategory.PhoneAndMessaging;
            case 14:
            case 19:
                return ActionTriggerCategory.Power;
            case 15:
                return ActionTriggerCategory.PhoneAndMessaging;
            case 16:
                return ActionTriggerCategory.Screen;
            case 17:
                return isLocked() ? ActionTriggerCategory.Locked : ActionTriggerCategory.More;
            case 18:
                return ActionTriggerCategory.Sound;
            case 20:
                return ActionTriggerCategory.Wear;
            default:
                return ActionTriggerCategory.Wifi;
        }
    }

    @Override
    public final Integer getIconResId() {
        // Returns a boxed drawable id. Codes 3 and 10 share the data icon, and codes 12 and 21
        // share the weather icon.
        switch (this.triggerType) {
            case 0:
                return Integer.valueOf(R.drawable.ic_trigger_composite_and);
            case 1:
                return Integer.valueOf(R.drawable.ic_trigger_activity_recognition);
            case 2:
                return Integer.valueOf(R.drawable.ic_trigger_sms);
            case 3:
                return Integer.valueOf(R.drawable.ic_trigger_data);
            case 4:
                return Integer.valueOf(R.drawable.ic_trigger_bluetooth_device_connected);
            case 5:
                return Integer.valueOf(R.drawable.ic_trigger_bluetooth);
            case 6:
                return Integer.valueOf(R.drawable.ic_trigger_calendar);
            case 7:
                return Integer.valueOf(R.drawable.ic_trigger_cell_id);
            case 8:
                return Integer.valueOf(R.drawable.ic_trigger_gps);
            case 9:
                return Integer.valueOf(R.drawable.ic_trigger_ibeacon);
            case 10:
                return Integer.valueOf(R.drawable.ic_trigger_data);
            case 11:
                return Integer.valueOf(R.drawable.ic_trigger_lorvivel);
            case 12:
                return Integer.valueOf(R.drawable.ic_trigger_weather);
            case 13:
                return Integer.valueOf(R.drawable.ic_trigger_call_outgoing);
            case 14:
                return Integer.valueOf(R.drawable.ic_trigger_power_disconnected);
            case 15:
                return Integer.valueOf(R.drawable.ic_trigger_sms_contact);
            case 16:
                return Integer.valueOf(R.drawable.ic_trigger_screen_off);
            case 17:
                return Integer.valueOf(R.drawable.ic_trigger_sensor);
            case 18:
                return Integer.valueOf(R.drawable.ic_trigger_sound_mode);
            case 19:
                return Integer.valueOf(R.drawable.ic_trigger_usb);
            case 20:
                return Integer.valueOf(R.drawable.ic_trigger_wear_connection);
            case 21:
                return Integer.valueOf(R.drawable.ic_trigger_weather);
            default:
                return Integer.valueOf(R.drawable.ic_trigger_wifi_network_state);
        }
    }

    @Override
    public LockedFeature getLockedFeature() {
        // Only codes 0, 6 and 17 name a feature of their own, matching the codes whose category
        // can become Locked. Every other code defers to the base class.
        switch (this.triggerType) {
            case 0:
                return LockedFeature.CompositeAndTrigger;
            case 6:
                return LockedFeature.CalendarTrigger;
            case 17:
                return LockedFeature.SensorTrigger;
            default:
                return super.getLockedFeature();
        }
    }

    @Override
    public ArrayList getRequiredPermissions() {
        // Builds a new list on each call. Its contents can depend on the running API level: code 7
        // gives two location permissions on API 28 and three on API 29 or later. Code 1 below API
        // 29 and code 4 below API 31 return an empty list. Codes without a branch defer to the
        // base class.
        switch (this.triggerType) {
            case 1:
                ArrayList activityPermissions = new ArrayList<String>();
                // ACTIVITY_RECOGNITION became a runtime permission in Android 10 (Q). On older
                // releases the list stays empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    activityPermissions.add("android.permission.ACTIVITY_RECOGNITION");
                }
                return activityPermissions;
            case 2:
                ArrayList smsPermissions = new ArrayList();
                smsPermissions.add("android.permission.RECEIVE_SMS");
                smsPermissions.add("android.permission.READ_SMS");
                return smsPermissions;
            case 4:
                ArrayList bluetoothPermissions = new ArrayList<String>();
                // BLUETOOTH_CONNECT exists only from Android 12 (S), so it is added only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    bluetoothPermissions.add("android.permission.BLUETOOTH_CONNECT");
                }
                return bluetoothPermissions;
            case 6:
                // Calendar needs just one permission, so a single-element list from the helper is
                // enough.
                return ActionUtils.singletonList("android.permission.READ_CALENDAR");
            case 7:
                ArrayList locationPermissions = new ArrayList<String>();
                locationPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
                locationPermissions.add("android.permission.ACCESS_FINE_LOCATION");
                // ACCESS_BACKGROUND_LOCATION exists from Android 10 (Q). Before that, the coarse
                // and fine permissions are the whole list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    locationPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
                }
                return locationPermissions;
            case 13:
                ArrayList callPermissions = new ArrayList();
                callPermissions.add("android.permission.PROCESS_OUTGOING_CALLS");
                callPermissions.add("android.permission.READ_CONTACTS");
                return callPermissions;
            case 15:
                ArrayList smsContactPermissions = new ArrayList();
                smsContactPermissions.add("android.permission.RECEIVE_SMS");
                smsContactPermissions.add("android.permission.READ_SMS");
                smsContactPermissions.add("android.permission.READ_CONTACTS");
                return smsContactPermissions;
            default:
                return super.getRequiredPermissions();
        }
    }

    @Override
    public final Integer getSmallIconResId() {
        // Same code-to-icon pairing as getIconResId, using the small variants. Codes 3 and 10, and
        // codes 12 and 21, share icons here as well.
        switch (this.triggerType) {
            case 0:
                return Integer.valueOf(R.drawable.ic_trigger_composite_and_small);
            case 1:
                return Integer.valueOf(R.drawable.ic_trigger_activity_recognition_small);
            case 2:
                return Integer.valueOf(R.drawable.ic_trigger_sms_small);
            case 3:
                return Integer.valueOf(R.drawable.ic_trigger_data_small);
            case 4:
                return Integer.valueOf(R.drawable.ic_trigger_bluetooth_device_connected_small);
            case 5:
                return Integer.valueOf(R.drawable.ic_trigger_bluetooth_small);
            case 6:
                return Integer.valueOf(R.drawable.ic_trigger_calendar_small);
            case 7:
                return Integer.valueOf(R.drawable.ic_trigger_cell_id_small);
            case 8:
                return Integer.valueOf(R.drawable.ic_trigger_gps_small);
            case 9:
                return Integer.valueOf(R.drawable.ic_trigger_ibeacon_small);
            case 10:
                return Integer.valueOf(R.drawable.ic_trigger_data_small);
            case 11:
                return Integer.valueOf(R.drawable.ic_trigger_lorvivel_small);
            case 12:
                return Integer.valueOf(R.drawable.ic_trigger_weather_small);
            case 13:
                return Integer.valueOf(R.drawable.ic_trigger_call_outgoing_small);
            case 14:
                return Integer.valueOf(R.drawable.ic_trigger_power_disconnected_small);
            case 15:
                return Integer.valueOf(R.drawable.ic_trigger_sms_contact_small);
            case 16:
                return Integer.valueOf(R.drawable.ic_trigger_screen_off_small);
            case 17:
                return Integer.valueOf(R.drawable.ic_trigger_sensor_small);
            case 18:
                return Integer.valueOf(R.drawable.ic_trigger_sound_mode_small);
            case 19:
                return Integer.valueOf(R.drawable.ic_trigger_usb_small);
            case 20:
                return Integer.valueOf(R.drawable.ic_trigger_wear_connection_small);
            case 21:
                return Integer.valueOf(R.drawable.ic_trigger_weather_small);
            default:
                return Integer.valueOf(R.drawable.ic_trigger_wifi_network_state_small);
        }
    }

    @Override
    public boolean isPersistent() {
        // Codes 1 and 11 are always persistent. Every other code takes the base class answer.
        switch (this.triggerType) {
            case 1:
            case 11:
                return true;
            default:
                return super.isPersistent();
        }
    }

    /**
     * Many branches return `supported` as a fallback. It is still false at that point, so a null
     * AppContextHolder.appContext, a missing feature or a caught exception all report the type as unsupported.
     */
    @Override
    public final boolean isSupportedOnDevice() {
        // count starts at -1, so if no cursor is returned it stays below the count > 0 check in
        // case 12. severity is the level used by both log calls below.
        int count = -1;
        LogSeverity severity = LogSeverity.Error;
        boolean supported = false;
        switch (this.triggerType) {
            case 0:
                return true;
            case 1:
                try {
                    // isGooglePlayServicesAvailable returns 0 (ConnectionResult.SUCCESS) only when
                    // Play Services is usable. Any other code, a null AppContextHolder.appContext or a thrown exception
                    // leaves this type unsupported. The exception is logged, not rethrown.
                    if (AppContextHolder.appContext != null && GoogleApiAvailability.getInstance()
                            .isGooglePlayServicesAvailable(AppContextHolder.appContext) == ConnectionResult.SUCCESS) {
                        supported = true;
                    }
                } catch (Exception e) {
                    AppLog.log(severity, "Can't check for Google Play Services availability", e);
                }
                return supported;
            case 2:
                // Delegates to the inherited hardware feature check, which here is telephony.
                // Codes 7, 13 and 15 use the same check.
                return hasHardwareFeature("android.hardware.telephony");
            case 3:
                {
                    // Always reported as unsupported
                    Context context = AppContextHolder.appContext;
                    if (context != null) {
                        context.getApplicationContext().getSystemService("connectivity");
                    }
                    return false;
                }
            case 4:
                {
                    Context context = AppContextHolder.appContext;
                    // The conditional returns true when the context exists and reports Bluetooth.
                    // Otherwise it returns supported, which is still false.
                    return context != null
                            && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth") ? true
                            : supported;
                }
            case 5:
                {
                    Context context = AppContextHolder.appContext;
                    return context != null
                            && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth") ? true
                            : supported;
                }
            case 6:
                return true;
            case 7:
                return hasHardwareFeature("android.hardware.telephony");
            case 8:
                {
                    Context context = AppContextHolder.appContext;
                    // Support here depends only on a location system service being returned, not
                    // on location being switched on.
                    return context != null && context.getApplicationContext().getSystemService("location") != null
                            ? true : supported;
                }
            case 9:
                return hasHardwareFeature("android.hardware.bluetooth_le");
            case 10:
                return true;
            case 11:
                {
                    Context context = AppContextHolder.appContext;
                    if (context != null) {
                        try {
                            // getPackageInfo throws NameNotFoundException when the named package
                            // is not installed. The empty catch then leaves supported false.
                            if (context.getPackageManager().getPackageInfo("com.lorvivel.weave", 0) != null) {
                                PackageManager packageManager = AppContextHolder.appContext.getPackageManager();
                                if (packageManager.hasSystemFeature("android.hardware.bluetooth")
                                        && packageManager.hasSystemFeature("android.hardware.telephony")
                                        && packageManager.hasSystemFeature("android.hardware.location")) {
                                    // All three hardware features must be present, and then either
                                    // an internal build or a true R.bool.intel setting is also
                                    // needed. For example, a release build with the setting false
                                    // returns false even on hardware that has all three features.
                                    if (!AppUtils3.isInternalBuild() && !AppUtils3.getBooleanSetting(R.bool.intel, false)) {
                                        return supported;
                                    }
                                    supported = true;
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {}
                    }
                    return supported;
                }
            case 12:
                // Only offered while existing rules still use this trigger
                if (GisServices.isGoogleMapsV2Supported(AppContextHolder.appContext)) {
                    Context context = AppContextHolder.appContext;
                    // Queries the t_rule table for rows whose trigger column contains the quoted
                    // text anywhere, because the LIKE pattern has % on both sides.
                    Cursor cursor = context.getContentResolver()
                            .query(DorneRioDbHelper.tableUri(context, "t_rule"), null,
                                    "trigger like '%<Name>Nooly Weather Trigger</Name>%'", null, null);
                    // A null cursor leaves count at -1. A returned cursor is closed right after
                    // counting, so it is never left open.
                    if (cursor != null) {
                        count = cursor.getCount();
                        cursor.close();
                    }
                    // For example, two matching rules give a count of 2, which makes the type
                    // supported. Zero matches, or no cursor at all, leave it unsupported.
                    if (count > 0) {
                        supported = true;
                    }
                }
                return supported;
            case 13:
                return hasHardwareFeature("android.hardware.telephony");
            case 14:
                return true;
            case 15:
                return hasHardwareFeature("android.hardware.telephony");
            case 16:
                return true;
            case 17:
                {
                    Context context = AppContextHolder.appContext;
                    // Asks for every sensor type. A device that lists no sensors gives size 0,
                    // which returns supported, still false.
                    return context != null && ((SensorManager) context.getApplicationContext().getSystemService("sensor"))
                            .getSensorList(Sensor.TYPE_ALL).size() > 0 ? true : supported;
                }
            case 18:
            case 19:
                // Codes 18, 19 and 20 leave the switch and reach the final return true, so they
                // are always reported as supported.
                break;
            case 20:
                {
                    break;
                }
            case 21:
                return true;
            default:
                {
                    Context context = AppContextHolder.appContext;
                    if (context != null) {
                        try {
                            // Both the Wifi hardware feature and a non-null Wifi system service
                            // are required. Any exception is logged and leaves the result false.
                            if (context.getPackageManager().hasSystemFeature("android.hardware.wifi")
                                    && (WifiManager) AppContextHolder.appContext.getApplicationContext()
                                    .getSystemService("wifi") != null) {
                                supported = true;
                            }
                        } catch (Exception e) {
                            AppLog.log(severity, "WifiNetworkConnectionStateTriggerBuilder.isSuppertedOnDevice", e);
                        }
                    }
                    return supported;
                }
        }
        // Reached only by codes 18, 19 and 20. Every other branch returns from inside the switch.
        return true;
    }
}
