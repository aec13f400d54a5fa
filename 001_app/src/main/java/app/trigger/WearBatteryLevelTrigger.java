/*
 * Tracks whether a paired watch's battery level is below, above or at a configured percentage.
 * Starting and stopping adjust a static count of started instances, attach or detach this
 * instance's WearBatteryListener on the Wearable data client and send start and stop monitor
 * messages, the stop message only when the count reaches zero. The listener maintains
 * ruleLaunched, which isSupported reads together with a cached peer id, and
 * setRuleLaunchedIndication recomputes that flag from a level.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import app.core.AppHelpers;
import app.core.AppUtils2;
import app.core.AppLog;
import app.core.WearNodeListener;
import app.core.WearPeerNotifier;
import app.core.WearServices;
import app.data.SerializableData;
import app.data.Trigger;
import app.tasks2.DispatchTask;
import app.trigger2.BatteryLevelVariantTrigger;

/**
 * Handle battery level changes on the Wear device.
 */
public final class WearBatteryLevelTrigger extends Trigger implements WearNodeListener {

    /**
     * Main-looper handler shared by all instances; WearBatteryListener posts the launch task on
     * it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Started instances across the class; the stop-monitor message goes out when it returns to
     * zero.
     */
    public static int listenerCount = 0;
    /**
     * Null until a level has been evaluated; isSupported treats null as not met.
     */
    public Boolean ruleLaunched;
    public WearBatteryListener batteryListener;
    /**
     * Last level the listener saw; WearBatteryListener treats -1 as no earlier reading.
     */
    public int lastBatteryLevel;

    // batteryChangeType: 1 = below, 2 = above, 3 = equal to the configured level
    public static void setRuleLaunchedIndication(WearBatteryLevelTrigger wearBatteryLevelTrigger, int batteryLevelPercent, Integer batteryChangeType, int triggerBatteryLevelPercent) {
        // batteryChangeType must not be null. Equal needs an exact match, below a strictly lower
        // level and above a strictly higher one; any other type counts as met. E.g. 20 with below
        // 30 gives true, 30 with below 30 gives false.
        if (3 == batteryChangeType.intValue() && batteryLevelPercent != triggerBatteryLevelPercent) {
            wearBatteryLevelTrigger.ruleLaunched = false;
        } else if (1 == batteryChangeType.intValue() && batteryLevelPercent >= triggerBatteryLevelPercent) {
            wearBatteryLevelTrigger.ruleLaunched = false;
        } else if (2 == batteryChangeType.intValue() && batteryLevelPercent <= triggerBatteryLevelPercent) {
            wearBatteryLevelTrigger.ruleLaunched = false;
        } else {
            wearBatteryLevelTrigger.ruleLaunched = true;
        }
        AppLog.debug("setRuleLaunchedIndication: " + wearBatteryLevelTrigger.ruleLaunched);
    }

    @Override
    public final void onStartListening(Context context) {
        listenerCount++;
        AppLog.debug("Start listening wear battery trigger, listeners=" + listenerCount);
        int role = WearPeerNotifier.ROLE;
        // DispatchTask with code 21 and the listener runs on a new thread, so starting does not
        // wait for it.
        new Thread(new DispatchTask(21, context, this.batteryListener)).start();
        // With no listener nothing is attached to the data client, though the start message is
        // still sent.
        if (this.batteryListener != null) {
            Wearable.getDataClient(context).addListener(this.batteryListener);
        }
        WearServices.sendMessageInBackground(context, null, "DorneRio/Trigger/BatteryLevel/StartMonitor");
        // Registers for node changes so onNodeAdded repeats the dispatch when a watch connects.
        WearServices.addListener(this);
    }

    @Override
    public final void onStopListening(Context context) {
        listenerCount--;
        AppLog.debug("Stop listening wear battery trigger, listeners=" + listenerCount);
        int role = WearPeerNotifier.ROLE;
        if (this.batteryListener != null) {
            Wearable.getDataClient(context).removeListener(this.batteryListener);
        }
        WearServices.removeListener(this);
        // Only the last stopping instance sends the stop message, so other started triggers keep
        // receiving levels.
        if (listenerCount == 0) {
            WearServices.sendMessageInBackground(context, null, "DorneRio/Trigger/BatteryLevel/StopMonitor");
        }
    }

    @Override
    public final void onNodeAdded(Node node) {
        Context context = AppContextHolder.appContext;
        WearBatteryListener wearBatteryListener = this.batteryListener;
        int role = WearPeerNotifier.ROLE;
        // Repeats the onStartListening dispatch on a new thread for the newly added node.
        new Thread(new DispatchTask(21, context, wearBatteryListener)).start();
    }

    @Override
    public final void onNodeRemoved(Node node) {
    }

    @Override
    public final SerializableData createData() {
        return new BatteryLevelVariantTrigger();
    }

    @Override
    public final String getDisplayName() {
        BatteryLevelVariantTrigger triggerData = (BatteryLevelVariantTrigger) this.data;
        // Falls back to the default text when data is missing, the level is unset
        // (Integer.MIN_VALUE) or no single change type is chosen.
        if (triggerData == null || Integer.MIN_VALUE == triggerData.batteryLevelPercent || triggerData.batteryChangeType.getSingleValue() == null) {
            return AppHelpers.getStringResource(R.string.trigger_desc_wear_battery_trigger_default);
        }
        // Type 3 (equal) has its own format; below and above share one that includes the type's
        // description.
        if (((Integer) triggerData.batteryChangeType.getSingleValue()).intValue() == 3) {
            return AppHelpers.getFormattedString(R.string.trigger_desc_battery_level_trigger_equal, triggerData.batteryLevelPercent);
        }
        return AppHelpers.getFormattedString(R.string.trigger_desc_battery_level_trigger_below_above, triggerData.batteryChangeType.getDescription(), triggerData.batteryLevelPercent);
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_wear_battery_level_trigger;
    }

    @Override
    public final String getInternalName() {
        return "Wear Battery Level Trigger";
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isSupported() {
        Context context = AppContextHolder.appContext;
        int role = WearPeerNotifier.ROLE;
        // Holds only with a cached peer id and a ruleLaunched that is set and true.
        return AppUtils2.getCachedValue(context, "connected_android_wear_peer_id") != null && this.ruleLaunched != null && this.ruleLaunched.booleanValue();
    }

    @Override
    public final boolean isListening() {
        return true;
    }
}
