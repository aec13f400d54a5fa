/*
 * One broadcast receiver class serves several registrations, and mode picks the behaviour. Mode 0
 * sets the license status, and mode 1 handles a Samsung review-authority reply. Mode 2 follows
 * Bluetooth power changes for iBeacon scanning. Mode 3, 4, 5 and any other value keep Wi-Fi
 * scanning going for the Wi-Fi trigger. All arms but mode 3 return inside the switch, and only
 * mode 3 reaches the scheduleNextScan call after it. Each Wi-Fi arm that starts a scan first
 * checks for a location permission and otherwise logs a warning.
 */
package app.core;

import DorneRio.Services.LogServices;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import app.trigger.IBeaconBleTrigger;
import app.trigger.WifiAvailableTrigger;

public final class SystemEventReceiver extends BroadcastReceiver {
    public final int mode;

    public SystemEventReceiver(int mode) {
        this.mode = mode;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                // Whatever the intent holds, this arm logs the status together with
                // isPatcherAbsent and then sets the shared LicenseManager.licenseStatus to 5.
                AppUtils.logEventType4("Status(5, " + LicenseManager.isPatcherAbsent() + ")");
                LicenseManager.licenseStatus = 5;
                return;
            case 1:
                try {
                    AppLog.debug("Samsung authority request response received: " + intent.toUri(0));
                    // Missing extras fall back to defaults: no authority, not registered, score -1
                    // and error 0. So an intent without extras stops at the authority check.
                    boolean hasAuthority = intent.getBooleanExtra("hasAuthority", false);
                    String deeplinkUri = intent.getStringExtra("deeplinkUri");
                    boolean isRegistered = intent.getBooleanExtra("isRegistered", false);
                    int currentScore = intent.getIntExtra("currentScore", -1);
                    int errorCode = intent.getIntExtra("errorCode", 0);
                    LogServices.LogSeverity severity = LogServices.LogSeverity.Warning;
                    if (!hasAuthority) {
                        AppLog.log(severity, "User does not have authority to review app");
                        return;
                    } else if (errorCode != 0) {
                        AppLog.warning("Error when checking for Samsung review authority [" + errorCode + "]");
                        return;
                    } else if (!isRegistered || currentScore < 8) {
                        Intent reviewIntent = new Intent();
                        reviewIntent.setData(Uri.parse(deeplinkUri));
                        // NEW_TASK is added because the receiver's context is not an activity. The
                        // intent has only a data URI, so resolveActivity is checked before
                        // starting, and a missing handler is only logged.
                        reviewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        if (context.getPackageManager().resolveActivity(reviewIntent, 0) != null) {
                            context.startActivity(reviewIntent);
                        } else {
                            AppLog.log(severity, "No activity found to show Samsung rate app");
                        }
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Unexpected error when trying to handle Samsung RESPONSE_INAPP_REVIEW_AUTHORITY", e);
                    return;
                }
                return;
            case 2:
                // Only STATE_CHANGED is handled; the new state defaults to -1 when absent, and
                // transitional states fall through to a plain return.
                if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
                    final int bluetoothState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                    if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                        // Under a lock on app.listeners.BackgroundTask.class, a running scan is
                        // stopped by shutting down the scan executor and calling stopScan.
                        synchronized (app.listeners.BackgroundTask.class) {
                            if (IBeaconBleTrigger.scanning.booleanValue()) {
                                IBeaconBleTrigger.scanExecutor.shutdownNow();
                                IBeaconBleTrigger.stopScan();
                            }
                        }
                        return;
                    } else if (bluetoothState != BluetoothAdapter.STATE_ON) {
                        return;
                    } else {
                        // When Bluetooth comes back on, recurring scans resume only if refCount,
                        // read under refCountLock, is above zero; refCount 0 leaves scanning off.
                        synchronized (IBeaconBleTrigger.refCountLock) {
                            if (IBeaconBleTrigger.refCount.intValue() > 0) {
                                IBeaconBleTrigger.scheduleRecurringScan();
                            }
                            return;
                        }
                    }
                } else {
                    return;
                }
            case 3:
                // Only logs here; the break leads to the scheduleNextScan call after the switch,
                // so each scan result moves the next scheduled scan.
                AppLog.debug("Received wifi scan result. adjust next scheduled scan");
                break;
            case 4:
                try {
                    AppLog.debug("Scheduled wifi scan initiated");
                    // Fires a scan and schedules the next one, so scans keep recurring. Scheduling
                    // happens even without permission, but an exception before it skips it.
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
                    if (PermissionsHelper.hasAnyPermission(context, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")) {
                        wifiManager.startScan();
                    } else {
                        AppLog.log(LogServices.LogSeverity.Warning, "No permission to start wifi scan");
                    }
                    WifiAvailableTrigger.scheduleNextScan(context);
                    return;
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Warning, "Failed initiating wifi scan", e);
                    return;
                }
            case 5:
                // Disabled Wi-Fi starts a scan and schedules recurring ones, and enabled Wi-Fi
                // cancels that schedule. The other states, with UNKNOWN as the default, change
                // nothing.
                int wifiState = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
                if (WifiManager.WIFI_STATE_DISABLED == wifiState) {
                    AppLog.verbose("Wifi turned off. schedule recurring scan");
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
                    if (PermissionsHelper.hasAnyPermission(context, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")) {
                        wifiManager.startScan();
                    } else {
                        AppLog.log(LogServices.LogSeverity.Warning, "No permission to start wifi scan");
                    }
                    WifiAvailableTrigger.scheduleNextScan(context);
                    return;
                } else if (WifiManager.WIFI_STATE_ENABLED != wifiState) {
                    return;
                } else {
                    AppLog.verbose("Wifi turned on. canceling scheduled scan");
                    WifiAvailableTrigger.cancelScheduledScan(context);
                    return;
                }
            default:
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                // Acts only when the network info is CONNECTED or DISCONNECTED. A missing extra or
                // an intermediate state such as CONNECTING does nothing, and unlike modes 3 to 5
                // no next scan is scheduled.
                if (!(networkInfo == null || (networkInfo.getDetailedState() != NetworkInfo.DetailedState.CONNECTED && networkInfo.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTED))) {
                    AppLog.debug("Network connection state changed. initiating wifi scan");
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
                    if (PermissionsHelper.hasAnyPermission(context, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")) {
                        wifiManager.startScan();
                    } else {
                        AppLog.log(LogServices.LogSeverity.Warning, "No permission to start wifi scan");
                    }
                    return;
                }
                return;
        }
        WifiAvailableTrigger.scheduleNextScan(context);
    }
}
