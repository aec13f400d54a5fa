/*
 * Decides whether a configured BLE device is in range, out of range, or the nearest seen device,
 * using scan results gathered by static, shared scanning state. Each instance registers its own
 * receivers when it starts. A static reference count makes the first instance register the shared
 * state receiver and schedule a scan every 60 seconds, and the last instance to stop tears these
 * down and stops scanning. evaluateScanResults turns a JSON array of results into the active flag
 * that isSupported reports. At start, cached results less than 60 seconds old seed that flag.
 * recordScanResult keeps one result per address and averages its RSSI.
 */
package app.trigger;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Hashtable;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.collections.IbeaconBleStateLov;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppLog;
import app.core.SystemEventReceiver;
import app.data.SerializableData;
import app.data.Trigger;
import app.listeners.BackgroundTask;
import app.trigger2.IBeaconBleTriggerData;
import app.ui.BleDeviceField;

/**
 * Trigger that gets fired when a specific BLE device is either detected, disappears, or is the nearest device
 */

public final class IBeaconBleTrigger extends Trigger {

    /**
     * Start listening for adapter state changes and BLE scan results
     *
     * @param context The app component running this trigger
     */
    @Override
    public final void onStartListening(Context context) {

        // The lock covers the reference count and the registrations, so concurrent start and stop
        // calls across instances see a consistent count.
        synchronized (IBeaconBleTrigger.refCountLock) {
            AppUtils.registerReceiverCompat(context, adapterStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));

            // Seeds active from recent cached results, so the trigger reflects the last scan
            // before the next scan finishes.
            loadActiveFromCache(context);

            LocalBroadcastManager.getInstance(context).registerReceiver(scanFinishedReceiver, new IntentFilter("com.lorlara.dornerio.LE_SCAN_FINISHED"));

            IBeaconBleTrigger.refCount += 1;
            // Only the first listening instance starts the shared receiver and the scan schedule.
            // For example, three starts give counts 1, 2 and 3, and only the first schedules.
            if (1 == IBeaconBleTrigger.refCount) {

                AppUtils.registerReceiverCompat(context, stateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));

                scheduleRecurringScan();
            }

        }
    }

    /**
     * Cleanup listening for intents
     *
     * @param context The app component running this trigger
     */
    @Override
    public final void onStopListening(Context context) {

        synchronized (IBeaconBleTrigger.refCountLock) {
            try {
                context.unregisterReceiver(adapterStateReceiver);
            } catch (Exception ignored) {
            }

            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(scanFinishedReceiver);
            } catch (Exception ignored) {
            }

            // Cleared so a stopped instance no longer reports its condition as holding.
            active = false;

            IBeaconBleTrigger.refCount -= 1;
            // The last instance to stop brings the count back to 0 and releases the shared
            // resources.
            if (0 == IBeaconBleTrigger.refCount) {

                try {
                    context.unregisterReceiver(stateReceiver);
                } catch (Exception ignored) {
                }

                // shutdownNow cancels future scan runs and interrupts a running one; stopScan then
                // halts the LE scanner itself.
                scanExecutor.shutdownNow();

                stopScan();
            }
        }
    }

    /**
     * An iBeacon match needs the iBeacon type, both major and minor set, and both equal to the
     * scan's values. If that test fails and a MAC address is configured, the code compares it
     * case-insensitively with the scan device's address, or with the result's address field when
     * there is no device.
     */
    public final boolean isMatchingDevice(BleScanResult scanResult) {
        if (null == scanResult) return false;
        IBeaconBleTriggerData data = (IBeaconBleTriggerData) this.data;

        if (null != data.device) {
            // Look for matching devices
            if (scanResult.iBeacon != null && data.device.deviceType == BleDeviceField.BleDeviceType.iBeacon &&
                    data.device.major != null && data.device.minor != null &&
                    data.device.major.intValue() == scanResult.iBeacon.major && data.device.minor.intValue() == scanResult.iBeacon.minor) {
                return true;
            } else if (null != data.device.macAddress && (null != scanResult.device ? scanResult.device.getAddress() : scanResult.address) != null) {
                return data.device.macAddress.equalsIgnoreCase(null != scanResult.device ? scanResult.device.getAddress() : scanResult.address);
            }
        }
        return false;
    }

    public static void stopScan() {
        // Checking and clearing the flag under one lock means concurrent calls stop the scanner at
        // most once.
        synchronized (BackgroundTask.class) {
            if (IBeaconBleTrigger.scanning) {
                AppLog.debug("Stop BLE scan");
                IBeaconBleTrigger.scanning = false;

                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // The LE scanner may be unavailable, e.g. while the adapter is off
                if (adapter.getBluetoothLeScanner() != null)
                    adapter.getBluetoothLeScanner().stopScan(IBeaconBleTrigger.scanCallback);
            }
        }
    }

    /**
     * Init active flag based on cached last scan results
     */
    public final void loadActiveFromCache(Context context) {
        // Reset first, so a missing, stale or malformed cache leaves the trigger inactive.
        active = false;
        String cached = (String) AppUtils2.getCachedValue(context, "ble_scan_results");
        if (null != cached) {
            try {
                JSONObject root = new JSONObject(cached);
                // Verify results are within max interval
                if (root.optLong("timestamp", 0) + 60000L > System.currentTimeMillis()) {
                    // Because active was cleared above, the returned edge value equals the
                    // computed condition here.
                    boolean isActive = evaluateScanResults(root.optJSONArray("scanResults"));
                    AppLog.verbose("BLETrigger.isActiveFromCache=" + isActive);
                    active = isActive;
                }
            } catch (JSONException e) {
                AppLog.log(LogServices.LogSeverity.Error, "Error deserialize scan result json from cache", e);
            }
        }
    }

    /**
     * Returns true only on the change from inactive to active. It returns false when the condition
     * already held, on a falling edge, on null input or on a JSON error. The display strings
     * describe state 1 as in range, 2 as not in range and 3 as nearest device.
     */
    public final boolean evaluateScanResults(JSONArray json) {
        if (json != null) {
            try {
                IBeaconBleTriggerData data = (IBeaconBleTriggerData) this.data;
                // Find closest one and/or if it's a beacon we want
                BleScanResult nearestDevice = null;
                // Starts at the largest double, so any non-negative distance replaces it.
                double nearestDistance = Double.MAX_VALUE;

                boolean foundMatch = false;
                BleScanResult scanResult;
                double distance;
                for (int i = 0; i < json.length(); i++) {
                    scanResult = new BleScanResult(json.getJSONObject(i));
                    // In nearest mode the loop only tracks the closest result; matching is tested
                    // once, after the loop.
                    if (3 == ((Integer) data.state.getSingleValue()).intValue()) {
                        // Check for nearest
                        distance = scanResult.distance();
                        // Negative distances are skipped. For distances 2.5, -1 and 1.2 the
                        // nearest is 1.2, and on a tie the earlier result stays.
                        if (distance >= 0 && distance < nearestDistance) {
                            nearestDistance = distance;
                            nearestDevice = scanResult;
                        }
                    } else if (isMatchingDevice(scanResult)) {
                        foundMatch = true;
                    }
                }

                AppLog.verbose("nearestDevice: " + nearestDevice + ", distance: " + nearestDistance);

                // && binds tighter than ||, so each state is paired with its own test. An empty
                // array makes state 2 active, while in state 3 the null nearest device never
                // matches.
                boolean isActive = 3 == ((Integer) data.state.getSingleValue()).intValue() && isMatchingDevice(nearestDevice)
                        || 1 == ((Integer) data.state.getSingleValue()).intValue() && foundMatch
                        || 2 == ((Integer) data.state.getSingleValue()).intValue() && !foundMatch;

                if (!active && isActive) {
                    active = true;
                    return true;
                } else if (active && !isActive) {
                    // A falling edge clears the flag but still returns false.
                    active = false;
                }


            } catch (JSONException e) {
                // The flag is assigned only after the loop, so a parse error leaves active
                // unchanged.
                AppLog.log(LogServices.LogSeverity.Error, "Error handling scan result json", e);
            }
        }
        return false;
    }

    /**
     * Get default data of this trigger
     *
     * @return Default data that should be associated with this trigger
     */
    @Override
    public final SerializableData createData() {
        // The default device has the iBeacon type but no major, minor or MAC, so nothing matches
        // until it is configured; state 1 is selected.
        IBeaconBleTriggerData result = new IBeaconBleTriggerData();
        result.state = new IbeaconBleStateLov();
        BleDeviceField device = new BleDeviceField();
        device.deviceType = BleDeviceField.BleDeviceType.iBeacon;
        device.major = null;
        device.minor = null;
        device.macAddress = null;
        result.device = device;
        result.state.setValue(1);
        return result;
    }

    /**
     * Gets this trigger's description
     *
     * @return This trigger's description
     */
    @Override
    public final String getDisplayName() {

        IBeaconBleTriggerData data = (IBeaconBleTriggerData) this.data;
        // Without a device, or with a state outside 1 to 3, the default description is used.
        if (null != data.device) {
            String deviceStr = data.device.getDescription();

            if (3 == ((Integer) data.state.getSingleValue()).intValue()) {
                return AppHelpers.getFormattedString(R.string.trigger_desc_ibeacon_ble_trigger_nearest_device, deviceStr);
            } else if (1 == ((Integer) data.state.getSingleValue()).intValue()) {
                return AppHelpers.getFormattedString(R.string.trigger_desc_ibeacon_ble_trigger_device_in_range, deviceStr);
            } else if (2 == ((Integer) data.state.getSingleValue()).intValue()) {
                return AppHelpers.getFormattedString(R.string.trigger_desc_ibeacon_ble_trigger_device_not_in_range, deviceStr);
            }
        }

        return AppHelpers.getStringResource(R.string.trigger_desc_ibeacon_ble_trigger_default);
    }

    /**
     * Gets trigger's title
     *
     * @return Trigger's title
     */
    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_ibeacon_ble_trigger;
    }

    /**
     * Get the trigger's internal name
     *
     * @return Trigger's name
     */
    @Override
    public final String getInternalName() {
        return "IBeacon BLE Trigger";
    }

    /**
     * @return True while the trigger's condition holds
     */
    @Override
    public final boolean isSupported() {
        // Reports the condition computed by evaluateScanResults or loadActiveFromCache.
        return active;
    }

    /**
     * @return Always true
     */
    @Override
    public final boolean isEnabled() {
        return true;
    }

    /**
     * @return Always true
     */
    @Override
    public final boolean isListening() {
        return true;
    }

    /**
     * Number of listening instances across all triggers; change it only while holding
     * refCountLock.
     */
    public static Integer refCount = 0;

    public static final Object refCountLock = new Object();

    /**
     * Whether the trigger's condition currently holds
     */
    public boolean active;

    /**
     * One receiver shared by all instances, registered by the first to start and unregistered by
     * the last to stop.
     */
    public final static SystemEventReceiver stateReceiver = new SystemEventReceiver(2);

    /**
     * Receives bluetooth adapter state changes
     */
    public BluetoothScanReceiver adapterStateReceiver;

    /**
     * Receives the scan finished broadcast
     */
    public BluetoothScanReceiver scanFinishedReceiver;

    /**
     * Callback given to the LE scanner
     */
    public static final BleScanCallback scanCallback = new BleScanCallback();

    // Lock on this when updating so we don't get concurrency issues
    public final static Hashtable<String, BleScanResult> scanResults = new Hashtable<String, BleScanResult>();
    // Number of scans received for each device in the above hashtable, used to average the RSSI
    public final static Hashtable<String, Integer> scanCounts = new Hashtable<String, Integer>();

    /**
     * True if scanner is currently actually scanning
     */
    public static Boolean scanning = false;

    /**
     * Single-thread executor, replaced on each scheduling; null until the first schedule.
     */
    public static ScheduledThreadPoolExecutor scanExecutor;


    /**
     * Results are keyed by device address. The first result for an address is kept, and later
     * scans only update its RSSI to the running mean. For example, a mean of -70 over 3 scans plus
     * a reading of -50 gives (-210 - 50) / 4 = -65, with the count now 4.
     */
    public static void recordScanResult(BluetoothDevice device, byte[] scanRecord, int rssi) {
        synchronized (IBeaconBleTrigger.scanResults) {
            BleScanResult result = new BleScanResult(device, scanRecord, rssi);


            AppLog.verbose(result.toString());
            BleScanResult previous = IBeaconBleTrigger.scanResults.get(device.getAddress());
            if (null == previous) {
                IBeaconBleTrigger.scanResults.put(device.getAddress(), result);
                IBeaconBleTrigger.scanCounts.put(device.getAddress(), 1);
            } else {
                // Update the average RSSI
                Integer count = IBeaconBleTrigger.scanCounts.get(device.getAddress());
                previous.rssi = (previous.rssi * count + result.rssi)/(count+1);
                IBeaconBleTrigger.scanCounts.put(device.getAddress(), count + 1);
            }
        }
    }

    /**
     * Both maps are cleared together, so no count outlives its result.
     */
    public static void clearScanResults() {
        synchronized (IBeaconBleTrigger.scanResults) {
            IBeaconBleTrigger.scanResults.clear();
            IBeaconBleTrigger.scanCounts.clear();
        }
    }

    /**
     * Any earlier executor is shut down first, so only one recurring schedule exists at a time.
     */
    public static void scheduleRecurringScan() {
        AppLog.debug("Scheduling recurring BLE scan");
        if (null != scanExecutor) {
            scanExecutor.shutdownNow();
        }
        scanExecutor = new ScheduledThreadPoolExecutor(1);
        // The first run starts immediately, then one runs every 60000 ms at a fixed rate.
        scanExecutor.scheduleAtFixedRate(new BackgroundTask(3), 0L, 60000L, TimeUnit.MILLISECONDS);
    }

}
