/*
 * One class serves all three trigger kinds, and `type` chooses the branch in every method.
 * onFirstIntent seeds wasMatched from the state in the given intent without firing. onIntent then
 * fires the listener only on a transition. For the level kind, matchesBatteryState tests the
 * percent against the configured comparison, and wasMatched re-arms once the condition stops
 * holding. The power kinds fire on the plugged or unplugged edge. isSupported reads a fresh
 * battery intent to report whether the condition holds right now.
 */
package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppLog;
import app.data.SerializableData;
import app.data.StickyIntentTrigger;

/**
 * Battery level, power connected and power disconnected triggers, all driven by
 * the ACTION_BATTERY_CHANGED broadcast.
 */
public final class BatteryTrigger extends StickyIntentTrigger {
    // 0 = battery level, 1 = power connected, anything else = power disconnected
    public final int type;
    /**
     * Level kind: true once the condition has fired, or already held at start, which blocks
     * further fires until it stops holding. Power kinds: whether power was plugged in at the last
     * intent.
     */
    public boolean wasMatched;

    public BatteryTrigger(int type) {
        super();
        this.type = type;
        // data was created by BaseTrigger before the type was known.
        this.data = createData();
    }

    /**
     * Defaults to the battery level kind.
     */
    public BatteryTrigger() {
        super();
        type = 0;
        wasMatched = false;
    }

    @Override
    public String getAction() {
        return Intent.ACTION_BATTERY_CHANGED;
    }

    /**
     * Change type 3 means equal, 1 means below and 2 means above the configured percent; any other
     * value matches nothing. With "below 20", a level of 15 matches and 20 does not.
     */
    public static boolean matchesBatteryState(app.trigger2.BatteryLevelTrigger data, int batteryLevelPercent) {
        return ((3 == (int) data.batteryChangeType.getSingleValue() && batteryLevelPercent == data.batteryLevelPercent)
                || (1 == (int) data.batteryChangeType.getSingleValue() && batteryLevelPercent < data.batteryLevelPercent)
                || (2 == (int) data.batteryChangeType.getSingleValue() && batteryLevelPercent > data.batteryLevelPercent));
    }

    /**
     * Scales EXTRA_LEVEL by EXTRA_SCALE and truncates: level 57 on a scale of 200 gives 28.5, then
     * 28. A missing level reads as 0 and a missing scale as 100. With a scale of 0 the double
     * division makes a positive level give Integer.MAX_VALUE and a level of 0 give 0.
     */
    public static int getBatteryLevelPercent(Intent intent) {
        return (int) ((double) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                * 100.0 / (double) intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Override
    public void onIntent(Intent intent) {
        switch (type) {
            case 0:
                // Intents without both extras are ignored and leave wasMatched as it was.
                if (intent != null && intent.hasExtra(BatteryManager.EXTRA_LEVEL)
                        && intent.hasExtra(BatteryManager.EXTRA_SCALE)) {
                    boolean doTrigger = false;
                    app.trigger2.BatteryLevelTrigger data = (app.trigger2.BatteryLevelTrigger) this.data;

                    int batteryLevel = getBatteryLevelPercent(intent);

                    // One intent either fires or re-arms, never both, so firing again needs a
                    // later matching intent. With "below 20": 19 fires, 18 does nothing, 20
                    // re-arms, and 19 fires again.
                    if (!wasMatched) {
                        if (matchesBatteryState(data, batteryLevel)) {
                            doTrigger = true;
                        }
                    } else if (wasMatched) {
                        if (3 == (int) data.batteryChangeType.getSingleValue() &&
                                batteryLevel != data.batteryLevelPercent) {
                            // Equal to: re-arm once the level differs
                            wasMatched = false;
                        } else if (1 == (int) data.batteryChangeType.getSingleValue() &&
                                batteryLevel >= data.batteryLevelPercent) {
                            // Below: re-arm once the level is no longer below
                            wasMatched = false;
                        } else if (2 == (int) data.batteryChangeType.getSingleValue() &&
                                batteryLevel <= data.batteryLevelPercent) {
                            // Above: re-arm once the level is no longer above
                            wasMatched = false;
                        }
                    }

                    if (doTrigger) {
                        listener.onTriggerLaunched(this);
                        wasMatched = true;
                    }
                }
                return;
            case 1:
                {
                    boolean isConnected = false;
                    // Any non-zero EXTRA_PLUGGED counts as connected; a null intent counts as
                    // unplugged.
                    if (intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
                        isConnected = true;
                    }
                    // Fires only on the unplugged-to-plugged edge; wasMatched then follows the
                    // current state either way.
                    if (isConnected && !wasMatched) {
                        listener.onTriggerLaunched(this);
                    }
                    wasMatched = isConnected;
                    return;
                }
            default:
                {
                    boolean isConnected = false;
                    if (intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
                        isConnected = true;
                    }
                    // Mirrors the connected case: fires only on the plugged-to-unplugged edge.
                    if (!isConnected && wasMatched) {
                        listener.onTriggerLaunched(this);
                    }
                    wasMatched = isConnected;
                    return;
                }
        }
    }

    @Override
    public void onFirstIntent(Intent intent) {
        switch (type) {
            case 0:
                // Seeds the state without firing, so a condition that already holds when listening
                // begins fires only after it stops and then holds again. This branch calls
                // getBatteryLevelPercent without checking the extras, so missing ones read as
                // level 0 or scale 100.
                wasMatched = matchesBatteryState((app.trigger2.BatteryLevelTrigger) data,
                        getBatteryLevelPercent(intent));
                return;
            case 1:
                wasMatched = (intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
                return;
            default:
                wasMatched = (intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
                return;
        }
    }

    @Override
    public SerializableData createData() {
        // Only the level kind has configuration. The power kinds keep null data, which their
        // branches in this class never read.
        switch (type) {
            case 0:
                return new app.trigger2.BatteryLevelTrigger();
            case 1:
                return null;
            default:
                return null;
        }
    }

    @Override
    public String getDisplayName() {
        switch (type) {
            case 0:
                {
                    app.trigger2.BatteryLevelTrigger data = (app.trigger2.BatteryLevelTrigger) this.data;

                    // Integer.MIN_VALUE marks an unset percent. The equal case has its own text,
                    // while below and above share one text filled with the change type's
                    // description.
                    if (data != null && Integer.MIN_VALUE != data.batteryLevelPercent &&
                            data.batteryChangeType.getSingleValue() != null) {
                        if ((int) data.batteryChangeType.getSingleValue() == 3) {
                            return AppHelpers.getFormattedString(R.string.trigger_desc_battery_level_trigger_equal,
                                    data.batteryLevelPercent);
                        }

                        return AppHelpers.getFormattedString(R.string.trigger_desc_battery_level_trigger_below_above,
                                data.batteryChangeType.getDescription(), data.batteryLevelPercent);
                    }

                    return AppHelpers.getStringResource(R.string.trigger_desc_battery_level_trigger_default);
                }
            case 1:
                return AppHelpers.getStringResource(R.string.trigger_desc_power_connected_trigger_default);
            default:
                return AppHelpers.getStringResource(R.string.trigger_desc_power_disconnected_trigger_default);
        }
    }

    @Override
    public int getTitleResId() {
        switch (type) {
            case 0:
                return R.string.trigger_display_name_battery_level_trigger;
            case 1:
                return R.string.trigger_display_name_power_connected_trigger;
            default:
                return R.string.trigger_display_name_power_disconnected_trigger;
        }
    }

    /**
     * Get internal name of item.
     */
    @Override
    public String getInternalName() {
        switch (type) {
            case 0:
                return "Battery Level Trigger";
            case 1:
                return "Power Connected Trigger";
            default:
                return "Power Disconnected Trigger";
        }
    }

    @Override
    public boolean isEnabled() {
        // Only the level kind reports enabled.
        switch (type) {
            case 0:
                return true;
            case 1:
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean isSupported() {
        // Reports whether the condition holds now, using the intent that
        // AppUtils.registerReceiverCompat returns for a null receiver. For the level kind, a
        // missing context, intent or data gives false.
        switch (type) {
            case 0:
                {
                    Context context = AppContextHolder.appContext;
                    if (context != null) {
                        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

                        Intent batteryIntent = AppUtils.registerReceiverCompat(
                                context, null, filter);
                        if (batteryIntent != null) {
                            int batteryLevel = getBatteryLevelPercent(batteryIntent);

                            app.trigger2.BatteryLevelTrigger data = (app.trigger2.BatteryLevelTrigger) this.data;

                            if (data != null) {
                                return matchesBatteryState(data, batteryLevel);
                            }
                        }
                    } else {
                        AppLog.log(LogServices.LogSeverity.Warning, "BatteryLevelTrigger:isActive - Gloabl App context is null");
                    }

                    return false;
                }
            case 1:
                {
                    // A missing context or intent leaves this false.
                    boolean chargerConnected = false;

                    Context context = AppContextHolder.appContext;

                    if (context != null) {
                        Intent intent = AppUtils.registerReceiverCompat(context,
                                null,
                                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                        if (intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
                            chargerConnected = true;
                        }
                    } else {
                        AppLog.log(LogServices.LogSeverity.Warning, "PowerConnectedTrigger:isActive - Gloabl App context is null");
                    }

                    return chargerConnected;
                }
            default:
                {
                    boolean chargerDisconnected = false;
                    Context context = AppContextHolder.appContext;

                    if (context != null) {
                        Intent intent = AppUtils.registerReceiverCompat(context, null,
                                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                        // Disconnected is also reported when no intent is returned. When AppContextHolder.appContext is
                        // null, both power types report false.
                        if (intent == null || intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0) {
                            chargerDisconnected = true;
                        }
                    } else {
                        AppLog.log(LogServices.LogSeverity.Warning, "PowerDisconnectedTrigger:isActive - Gloabl App context is null");
                    }
                    return chargerDisconnected;
                }
        }
    }

    @Override
    public boolean isListening() {
        return true;
    }
}
