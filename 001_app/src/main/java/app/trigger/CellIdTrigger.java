/*
 * Watches the serving mobile cell for one rule and decides whether the device is on or off a saved
 * set of cells. onStartListening posts an immediate cell read to the main thread and adds a
 * per-instance state listener to the shared static list. If the asleep-polling setting allows, it
 * also starts one shared alarm-driven polling receiver. onStopListening undoes these steps and
 * stops polling once the shared active count reaches zero, so start and stop calls must stay
 * paired. createData seeds a new rule with the cells visible now, and isSupported compares the
 * current cell against that set.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.CellLocationWrapper.CellType;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppUtils2;
import app.core.AppLog;
import app.core.PermissionsHelper;
import app.data.CellLocationSnapshot;
import app.data.CellTower;
import app.data.NamedCellLocationSet;
import app.data.SerializableData;
import app.data.Trigger;
import app.tasks.MultiActionReceiver;
import app.tasks.ActionUtils;
import app.trigger2.CellIdTriggerData;

/**
 * Cell Id Trigger
 * Fires when connecting to or disconnecting from a cell-id set
 */
public final class CellIdTrigger extends Trigger {

    public static Integer defaultCount = 1;
    /**
     * Created once per instance on the first start, and removed from the shared listeners list on
     * stop.
     */
    public CellStateListener cellStateListener;
    public CellSignalListener signalListener;
    /**
     * Number of instances between onStartListening and onStopListening, shared across all
     * instances and changed only under activeTriggerCountLock; polling is stopped when it drops to
     * zero.
     */
    public static Integer activeTriggerCount = 0;
    private static final Object activeTriggerCountLock = new Object();
    /**
     * When set, its updates are removed from the LocationManager in onStopListening.
     */
    public NoOpLocationListener locationListener;

    /**
     * Builds a per-rule cache key by appending the rule id, e.g. rule id 42 gives
     * "DorneRio.LastConnectedCell.42"; onStopListening removes the cached value stored under it.
     */
    public final String getLastConnectedCellKey() {
        return "DorneRio.LastConnectedCell." + getRuleId();
    }

    /**
     * Holds the CellStateListener of each listening instance; entries are added and removed under
     * activeTriggerCountLock in onStartListening and onStopListening.
     */
    public static final ArrayList<CellStateListener> listeners = new ArrayList<>();

    public static TreeMap<String, CellTower> loadRecentCells() {
        String filepath =  AppContextHolder.appContext.getFileStreamPath("RecentCells.dat").getAbsolutePath();
        TreeMap<String, CellTower> result = null;
        String fileContent;
        try {
            fileContent = AppHelpers.readFileToString(filepath, false);
            if (fileContent != null && fileContent.length() > 0) {
                result = new TreeMap<>();
                String[] lines = fileContent.split("\n");
                if (lines != null && lines.length > 0){
                    for (String line : lines){
                        String [] tokens = line.split("@@@");
                        if (tokens != null && tokens.length == 2){
                             CellTower entry = new CellTower(tokens[1]);
                            result.put(tokens[0], entry);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error reading data from recent cells file", e);
        }
        return result;
    }

    /**
     * One receiver for all instances; start and stop must keep using action
     * "DorneRio.CellIDTrigger.CellPolling" and request code 9. Otherwise the cancel no longer
     * matches the alarm's PendingIntent.
     */
    public static MultiActionReceiver cellReceiver = null;

    /**
     * Static because the receiver and alarm are shared by all instances; a null context only logs
     * a warning.
     */
    public static void stopCellPolling(Context context) {
        if (context != null) {
            AppLog.debug("Cell polling stopped");
            AppHelpers.cancelAlarm(context, PendingIntent.getBroadcast(context, 9, new Intent("DorneRio.CellIDTrigger.CellPolling"), PendingIntent.FLAG_CANCEL_CURRENT + PendingIntent.FLAG_IMMUTABLE));
            if (cellReceiver != null) {
                try {
                    // unregisterReceiver throws if the receiver is not registered; the exception
                    // is ignored so the static field is still cleared.
                    context.unregisterReceiver(cellReceiver);
                } catch (Exception e) {}
                cellReceiver = null;
            }
        }
        else
        {
            AppLog.log(LogServices.LogSeverity.Warning, "Trying to stop cell polling with NULL context");
        }
    }

    /**
     * Replaces any registered shared receiver with a new one, then schedules a wakeup
     * elapsed-realtime alarm at the current time, so the first polling broadcast is due
     * immediately.
     */
    public final void startCellPolling(Context context) {
        if (context != null) {
            Intent cellIntent = new Intent("DorneRio.CellIDTrigger.CellPolling");
            cellIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 9, cellIntent, PendingIntent.FLAG_CANCEL_CURRENT + PendingIntent.FLAG_IMMUTABLE);
            IntentFilter filter = new IntentFilter(cellIntent.getAction());
            if (cellReceiver != null) {
                try {
                    context.unregisterReceiver(cellReceiver);
                } catch (Exception e) {}
            }
            // The receiver is built with this instance, so the shared receiver is bound to
            // whichever instance last started polling.
            cellReceiver = new MultiActionReceiver(this, 9);
            AppUtils.registerReceiverCompat(context, cellReceiver, filter);
            // Cancelling first drops any alarm left from an earlier start before the new one is
            // set.
            AppHelpers.cancelAlarm(context, pendingIntent);
            AppHelpers.setAlarmWhileIdle(context, AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), pendingIntent);
            AppLog.debug("Started cell polling");
        }
        else
        {
            AppLog.log(LogServices.LogSeverity.Warning, "Trying to start cell polling with NULL context");
        }
    }

    @Override
    public final void onStartListening(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager nothing is started and the active count is not incremented.
        if (telephonyManager != null)
        {
            // get current cell status for every case (asleep / non-asleep)
            (new Handler(Looper.getMainLooper())).post(new LocationUpdateTask(0, this, telephonyManager));

            // Creating the listener, starting polling and incrementing the count happen under one
            // lock, so concurrent starts and stops see a consistent count and list.
            synchronized (activeTriggerCountLock)
            {
                if (cellStateListener == null) {
                    cellStateListener = new CellStateListener(this);
                    listeners.add(cellStateListener);
                }
                // start polling only if polling while the device is asleep is enabled in settings
                boolean wakeWhenAsleep = (Boolean) AppUtils.getPref(context, "SettingsCollection", context.getString(R.string.setting_cell_id_trigger_when_device_is_asleep), Boolean.TRUE);
                if (wakeWhenAsleep && cellReceiver == null) {
                    startCellPolling(context);
                }
                // Increase active triggers count
                activeTriggerCount++;
                AppLog.verbose("CellIDTrigger.startListening: m_numOfActiveTriggers=" + activeTriggerCount);
            }
        }
    }

    @Override
    public final void onStopListening(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            if (signalListener != null) {
                // LISTEN_NONE unregisters the signal listener from the TelephonyManager.
                telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
            }
        }

        signalListener = null;

        synchronized (activeTriggerCountLock)
        {
            activeTriggerCount--; // Decrement active listeners count

            if (cellStateListener != null) {
                try {
                    listeners.remove(cellStateListener);
                } catch (Exception e) {
                }
                cellStateListener = null;
            }

            AppLog.verbose("CellIDTrigger.stopListening: m_numOfActiveTriggers=" + activeTriggerCount);
            // Stop polling only when no more cell id triggers are active
            if (activeTriggerCount == 0) {
                AppLog.debug("Cell polling stopped. no more active cell id triggers");

                // Reached only when the count is exactly zero: e.g. with two started instances the
                // first stop leaves 1, and the second stop reaches 0 and cancels the alarm and
                // receiver.
                stopCellPolling(context);
            }
        }

        LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            try {
                // A removeUpdates failure is ignored so the field and the cached last cell are
                // still cleared.
                lm.removeUpdates(locationListener);
            } catch (Exception e) {
            }
        }
        locationListener = null;
        AppUtils2.removeCachedValue(context, getLastConnectedCellKey());
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_cell_id_trigger;
    }

    @Override
    public final String getInternalName() {
        return "Cell ID Trigger";
    }

    @Override
    public final SerializableData createData() {
        // A new rule defaults to logging cells and firing on connection, with its cell set seeded
        // from the cells the device sees now.
        CellIdTriggerData tempData = new CellIdTriggerData();
        tempData.logCellsData = true;
        tempData.connectedToCell = true;
        tempData.cellIdDataEditor = new CellLocationSnapshot();

        Context context = AppContextHolder.appContext;
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Without fine location permission no cells are read and the set stays empty.
                if (!PermissionsHelper.hasPermission(AppContextHolder.appContext, android.Manifest.permission.ACCESS_FINE_LOCATION))
                {
                    AppLog.log(LogServices.LogSeverity.Warning, "No android.permission.ACCESS_FINE_LOCATION permissions when requesting current cell location");
                }
                else {
                    // Only GSM and CDMA entries become CellTower objects; any other CellInfo type
                    // leaves tower null and is skipped.
                    List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                    if (cellInfoList != null) {
                        for (CellInfo cell : cellInfoList) {
                            CellTower tower = null;
                            if (cell instanceof CellInfoGsm) {
                                CellInfoGsm cellX = (CellInfoGsm) cell;
                                tower = new CellTower();
                                // Every identity field starts at -1, so fields that do not apply
                                // to this cell type stay -1.
                                tower.mcc = -1;
                                tower.mnc = -1;
                                tower.lac = -1;
                                tower.cid = -1;
                                tower.systemId = -1;
                                tower.networkId = -1;
                                tower.baseStationId = -1;
                                tower.cellType = CellType.GSM;
                                // From API 28 the MCC and MNC come as strings; a parse failure
                                // keeps -1 for the failing field and any after it, e.g. a null MNC
                                // string leaves mcc parsed and mnc at -1.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    try {
                                        tower.mcc = Integer.parseInt(cellX.getCellIdentity().getMccString());
                                        tower.mnc = Integer.parseInt(cellX.getCellIdentity().getMncString());
                                    } catch (Exception e) {
                                        AppLog.warning("Failed parsing MCC/MNC [" + cellX.toString() + "]", e);
                                    }
                                } else {
                                    tower.mcc = cellX.getCellIdentity().getMcc();
                                    tower.mnc = cellX.getCellIdentity().getMnc();
                                }
                                tower.lac = cellX.getCellIdentity().getLac();
                                tower.cid = cellX.getCellIdentity().getCid();
                            } else if (cell instanceof CellInfoCdma) {
                                CellInfoCdma cellX = (CellInfoCdma) cell;
                                tower = new CellTower();
                                tower.mcc = -1;
                                tower.mnc = -1;
                                tower.lac = -1;
                                tower.cid = -1;
                                tower.systemId = -1;
                                tower.networkId = -1;
                                tower.baseStationId = -1;
                                tower.cellType = CellType.CDMA;
                                // MCC is taken from the first three digits of the network operator
                                int mcc = -1;
                                // The CDMA cell identity carries system, network and base station
                                // ids, so the MCC is taken from the network operator instead.
                                Context cdmaContext = AppContextHolder.appContext;
                                if (cdmaContext != null) {
                                    TelephonyManager cdmaTelephonyManager = (TelephonyManager) cdmaContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                                    if (cdmaTelephonyManager != null) {
                                        String networkOperator = cdmaTelephonyManager.getNetworkOperator();
                                        if (networkOperator != null && networkOperator.length() > 0) {
                                            try {
                                                // E.g. operator "310260" gives MCC 310; a value
                                                // shorter than three characters throws, and the MCC
                                                // stays -1.
                                                mcc = Integer.parseInt(networkOperator.substring(0, 3));
                                            } catch (Exception e) {
                                                AppLog.error(ActionUtils.newBuilderTriple("Error extracting MCC from {networkOperator=", networkOperator, ", MCC=-1, phoneType=").append(cdmaTelephonyManager.getPhoneType()).append("}").toString(), e);
                                            }
                                        }
                                    }
                                }
                                tower.mcc = mcc;
                                tower.systemId = cellX.getCellIdentity().getSystemId();
                                tower.networkId = cellX.getCellIdentity().getNetworkId();
                                tower.baseStationId = cellX.getCellIdentity().getBasestationId();
                            }
                            if (tower != null) {
                                tempData.cellIdDataEditor.cells.add(tower);
                            }
                        }
                    }
                }
            }
        }
        return tempData;
    }

    @Override
    public final String getDisplayName() {
        // Uses the saved location's name when locationId names one, otherwise the custom-location
        // label; null and -1 both mean no saved location.
        CellIdTriggerData myData = (CellIdTriggerData) data;
        String locationName = null;
        if (myData != null && myData.cellIdDataEditor != null) {
            Long locationId = myData.cellIdDataEditor.locationId;
            if (locationId != null && -1L != locationId.longValue()) {
                ArrayList<NamedCellLocationSet> locations = CellLocationSnapshot.loadCellLocationSets();
                if (locations != null) {
                    // Look up the name of the selected saved location
                    for (NamedCellLocationSet location : locations) {
                        if (myData.cellIdDataEditor.locationId.longValue() == location.locationId) {
                            locationName = location.name;
                            break;
                        }
                    }
                }
            }
        }
        if (locationName == null) {
            locationName = AppHelpers.getStringResource(R.string.cell_location_custom_location);
        }
        // connectedToCell picks the connected or disconnected description, each formatted with the
        // location name.
        if (myData.connectedToCell) {
            return AppHelpers.getFormattedString(R.string.trigger_desc_cell_id_trigger_connected, locationName);
        }
        return AppHelpers.getFormattedString(R.string.trigger_desc_cell_id_trigger_disconnected, locationName);
    }

    @Override
    public final boolean isListening() { return true; }

    @Override
    public final boolean isEnabled()
    {
        return true;
    }

    @Override
    public final boolean isSupported()
    {
        // True only when the current cell's membership in the saved set equals connectedToCell:
        // with true the current cell must be in the set, with false it must be absent. Missing
        // permissions, a null cell location or a null cell list give false.
        boolean result = false;

        TelephonyManager telephonyManager = (TelephonyManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        if (PermissionsHelper.hasAllPermissions(AppContextHolder.appContext, getTriggerBuilder().getPermissions()))
        {
            CellLocation location = telephonyManager.getCellLocation();
            if (location != null)
            {
                CellIdTriggerData myData = (CellIdTriggerData)data;

                // Membership uses List.contains, so the result depends on CellTower equality.
                CellTower myCell = new CellTower(location);
                ArrayList<CellTower> allCells = myData.cellIdDataEditor.getCells();

                result = (allCells != null) && (myData.connectedToCell == allCells.contains(myCell));
            }
        }
        else
        {
            AppLog.log(LogServices.LogSeverity.Warning, "No permission to check isActive for CellIDTrigger");
        }

        return result;
    }
}
