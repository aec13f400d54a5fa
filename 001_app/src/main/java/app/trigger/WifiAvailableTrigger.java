package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.TimeInterval.TimeUnitEnum;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.util.List;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppLog;
import app.core.SystemEventReceiver;
import app.data.TimeInterval;
import app.data.BroadcastTrigger;
import app.data.SerializableData;
import app.tasks.MultiActionReceiver;
import app.trigger2.WifiNetworkAvailableTriggerData;

/**
 * Fires when the monitored Wi-Fi network comes into range (launchWhenInRange) or goes out of
 * range, judged from Wi-Fi scan results. Whether the network was in the last scan is cached, so
 * the state survives a restart of the trigger.
 */
public final class WifiAvailableTrigger extends BroadcastTrigger {

    public boolean registered = false;
    // Clears the cached state when Wi-Fi turns off (MultiActionReceiver kind 14).
    public MultiActionReceiver scanReceiver;
    public boolean inRange = false;

    // Shared by all listening Wi-Fi-available triggers: while Wi-Fi is off, and scanning stays
    // available then, scans are started by an alarm at the "scan when Wi-Fi is off" rate
    // (SystemEventReceiver modes 3 to 6 handle scan results, the alarm, Wi-Fi state and network
    // state).
    public static final String SCAN_ALARM_ACTION = "com.lorlara.dornerio.WIFI_AVAILABLE_TRIGGER_SCAN";
    public static int listenerCount = 0;
    public static SystemEventReceiver[] scanReceivers = null;

    public static PendingIntent getScanAlarmIntent(Context context) {
        Intent intent = new Intent(SCAN_ALARM_ACTION);
        intent.setPackage(context.getPackageName());
        // FLAG_CANCEL_CURRENT | FLAG_IMMUTABLE
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Schedules the next scan only while a trigger listens, Wi-Fi is off, scanning is available
     * with Wi-Fi off and the setting allows scanning then.
     */
    public static void scheduleNextScan(Context context) {
        synchronized (WifiAvailableTrigger.class) {
            if (listenerCount <= 0) {
                return;
            }
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean scanWhenOff = ((Boolean) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_scan_when_wifi_off), Boolean.TRUE)).booleanValue();
            if (wifiManager == null || wifiManager.isWifiEnabled() || !wifiManager.isScanAlwaysAvailable() || !scanWhenOff) {
                return;
            }
            TimeInterval rate = new TimeInterval();
            rate.amount = ((Float) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_scan_when_wifi_off_rate_value), Float.valueOf(10.0f))).floatValue();
            rate.unit = TimeUnitEnum.valueOf((String) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_scan_when_wifi_off_rate_time_unit), "Minutes"));
            AppHelpers.setAlarmWhileIdle(context, AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + rate.toMilliseconds(), getScanAlarmIntent(context));
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Warning, "Error scheduling wifi scan", e);
        }
    }

    public static void cancelScheduledScan(Context context) {
        AppHelpers.cancelAlarm(context, getScanAlarmIntent(context));
    }

    public final String getNetworkAvailableKey() {
        WifiNetworkAvailableTriggerData triggerData = (WifiNetworkAvailableTriggerData) data;
        return "DorneRio.WifiNetworkAvailable." + (triggerData != null ? triggerData.networkSSID : null);
    }

    @Override
    public final String getAction() {
        return WifiManager.SCAN_RESULTS_AVAILABLE_ACTION;
    }

    @Override
    public final void onStartListening(Context context) {
        Boolean cached = (Boolean) AppUtils2.getCachedValue(context, getNetworkAvailableKey());
        inRange = cached != null && cached.booleanValue();
        super.onStartListening(context);
        synchronized (WifiAvailableTrigger.class) {
            listenerCount++;
            if (scanReceivers == null) {
                Context appContext = context.getApplicationContext();
                scanReceivers = new SystemEventReceiver[]{new SystemEventReceiver(3), new SystemEventReceiver(4), new SystemEventReceiver(5), new SystemEventReceiver(6)};
                AppUtils.registerReceiverCompat(appContext, scanReceivers[0], new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                AppUtils.registerReceiverCompat(appContext, scanReceivers[1], new IntentFilter(SCAN_ALARM_ACTION));
                AppUtils.registerReceiverCompat(appContext, scanReceivers[2], new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
                AppUtils.registerReceiverCompat(appContext, scanReceivers[3], new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            }
        }
        scheduleNextScan(context);
        if (!registered && scanReceiver != null) {
            AppUtils.registerReceiverCompat(context, scanReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            registered = true;
        }
    }

    @Override
    public final void onStopListening(Context context) {
        super.onStopListening(context);
        if (registered) {
            try {
                context.unregisterReceiver(scanReceiver);
            } catch (Exception e) {
                AppLog.verbose("WifiAvailableTrigger.stopListening : " + e.getMessage());
            }
            registered = false;
        }
        SystemEventReceiver[] receivers = null;
        synchronized (WifiAvailableTrigger.class) {
            listenerCount--;
            if (listenerCount <= 0) {
                listenerCount = 0;
                receivers = scanReceivers;
                scanReceivers = null;
            }
        }
        if (receivers != null) {
            cancelScheduledScan(context);
            for (SystemEventReceiver receiver : receivers) {
                try {
                    context.getApplicationContext().unregisterReceiver(receiver);
                } catch (Exception e) {
                    AppLog.verbose("WifiAvailableTrigger.stopListening : " + e.getMessage());
                }
            }
        }
    }

    /**
     * SSIDs are compared ignoring case; surrounding quotes in the configured name are ignored.
     */
    public final boolean isNetworkInScanResults(Context context) {
        WifiNetworkAvailableTriggerData triggerData = (WifiNetworkAvailableTriggerData) data;
        if (triggerData == null || triggerData.networkSSID == null) {
            return false;
        }
        String ssid = triggerData.networkSSID.trim().replaceAll("^\"|\"$", "");
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = wifiManager != null ? wifiManager.getScanResults() : null;
            if (results != null) {
                for (ScanResult result : results) {
                    if (result.SSID != null && result.SSID.equalsIgnoreCase(ssid)) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
            AppLog.log(LogServices.LogSeverity.Warning, "No permission to read Wi-Fi scan results", e);
        }
        return false;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        WifiNetworkAvailableTriggerData triggerData = (WifiNetworkAvailableTriggerData) data;
        if (triggerData == null) {
            return;
        }
        boolean available = isNetworkInScanResults(context);
        AppUtils2.putCachedValue(context, getNetworkAvailableKey(), Boolean.valueOf(available));
        boolean wasInRange = inRange;
        inRange = available;
        if (available != wasInRange && available == triggerData.launchWhenInRange) {
            listener.onTriggerLaunched(this);
        }
    }

    @Override
    public final SerializableData createData() {
        return new WifiNetworkAvailableTriggerData();
    }

    @Override
    public final String getDisplayName() {
        WifiNetworkAvailableTriggerData triggerData = (WifiNetworkAvailableTriggerData) data;
        String desc = AppHelpers.getStringResource(R.string.trigger_desc_wifi_network_available_trigger_default);
        if (triggerData != null && triggerData.networkSSID != null && triggerData.networkSSID.trim().length() > 0) {
            String ssid = triggerData.isSensitiveField("networkSSID") ? AppHelpers.getStringResource(R.string.sensitive_field_value) : triggerData.networkSSID;
            return desc + " (" + ssid + ")";
        }
        return desc;
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_wifi_network_available_trigger;
    }

    @Override
    public final String getInternalName() {
        return "Wifi Network Available Trigger";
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
     * True when the network's cached presence matches the configured side: in range when
     * launchWhenInRange, out of range otherwise.
     */
    @Override
    public final boolean isSupported() {
        WifiNetworkAvailableTriggerData triggerData = (WifiNetworkAvailableTriggerData) data;
        Context context = AppContextHolder.appContext;
        if (triggerData == null || context == null) {
            return false;
        }
        Boolean cached = (Boolean) AppUtils2.getCachedValue(context, getNetworkAvailableKey());
        boolean available = cached != null && cached.booleanValue();
        return available == triggerData.launchWhenInRange;
    }
}
