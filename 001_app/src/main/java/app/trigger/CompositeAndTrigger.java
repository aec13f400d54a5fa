/*
 * Combines contained triggers so that the composite fires only when each contained trigger whose
 * isListening is true also reports isSupported true. onStartListening listens only to the trigger
 * from findFirstActiveTrigger, with this composite as its listener, plus any custom triggers under
 * a separate dummy handler. When the watched trigger fires, onTriggerLaunched re-checks the others
 * and forwards one launch to the composite's own listener. lastLaunchTime carries across launches
 * to drop repeats within one second.
 */
package app.trigger;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.SerializableData;
import app.data.Trigger;
import app.listeners.ResponseHandler;
import app.trigger2.CompositeAndTriggerData;
import app.trigger2.CompositeTriggerData;

/**
 * Fires only when all contained triggers are active.
 */
public final class CompositeAndTrigger extends CompositeTrigger {

    @Override
    public final void onStartListening(Context context) {
        CompositeAndTriggerData compositeAndData = (CompositeAndTriggerData) data;
        // An empty or missing trigger list leaves the composite not listening at all.
        if (compositeAndData == null || compositeAndData.triggers == null || compositeAndData.triggers.size() <= 0) {
            return;
        }

        // Get the first active trigger
        Trigger activeTrigger = compositeAndData.findFirstActiveTrigger();
        if (activeTrigger == null) { // No active triggers
            // When findFirstActiveTrigger gives null, listening falls back to the base
            // CompositeTrigger behaviour.
            super.onStartListening(context);
        } else {
            // Listen to the active trigger, so when it goes off, we'll know that
            // something has changed (and we'll fire the and trigger)
            activeTrigger.startListening(this, context);

            // Custom triggers are started with this separate handler rather than the composite, so
            // their launches do not reach onTriggerLaunched.
            dummyListener = new ResponseHandler(10);

            if (compositeAndData.triggers != null && compositeAndData.triggers.size() > 0) {
                for (Trigger trigger : compositeAndData.triggers) {
                    if (trigger != null) {
                        // Start a dummy listener on each contained custom trigger
                        if (trigger.isCustomTrigger()) {
                            trigger.startListening(dummyListener, context);
                            AppLog.debug("CompositeAndTrigger: start listening with dummy listener (" + trigger.getDisplayName() + ")");
                        }
                    }
                }
            }
        }
    }

    /**
     * Elapsed-realtime milliseconds of the last forwarded launch; it starts at 0 and is set only
     * when the composite actually fires.
     */
    public long lastLaunchTime;
    /**
     * Replaced on each onStartListening that finds a watched trigger; it receives the launches of
     * contained custom triggers.
     */
    public ResponseHandler dummyListener;


    @Override
    public final String getSeparator() {
        return AppHelpers.getStringResource(R.string.trigger_desc_composite_and_trigger_connect_trigger_term);
    }

    @Override
    public final List<Trigger> getLeafTriggers() {
        // Returns the leaves of the watched trigger: its own leaves if it is composite, else a
        // one-element list. The list is empty when there are no contained triggers, and the base
        // result is used when findFirstActiveTrigger gives null.
        CompositeAndTriggerData compositeAndData = (CompositeAndTriggerData) data;
        List<Trigger> triggers = new ArrayList<Trigger>();
        Trigger activeTrigger = null;
        if (compositeAndData != null && compositeAndData.triggers != null && compositeAndData.triggers.size() > 0) {
            activeTrigger = compositeAndData.findFirstActiveTrigger();
            if (activeTrigger == null) {
                return super.getLeafTriggers();
            }
            if (CompositeTrigger.class.isInstance(activeTrigger)) { // Item is instance of CompositeTrigger
                CompositeTrigger trigger = (CompositeTrigger) activeTrigger;
                return trigger.getLeafTriggers();
            }
            triggers.add(activeTrigger);
        }

        return triggers;
    }

    public CompositeAndTrigger() {

    }

    @Override
    public final void onTriggerLaunched(Trigger launchedTrigger) {
        try {
            AppLog.debug("CompositeAndTrigger: Contained trigger launched {launchedTrigger=" + launchedTrigger.getDisplayName() + "}. Checking all triggers state");

            // elapsedRealtime counts from boot, e.g. a last launch at 50000 ms and a new one at
            // 50600 ms gives 600 < 1000, so the call is dropped. Because lastLaunchTime starts at
            // 0, before any launch only calls in the first second after boot are dropped.
            long timeSinceLastTriggered = SystemClock.elapsedRealtime() - lastLaunchTime;
            if (timeSinceLastTriggered < 1000) // Ignore launches that come too soon after the last one
            {
                AppLog.debug("CompositeAndTrigger: ignoring triggerLaunched since not enough time from last triggered time {timeSinceLastTriggered=" + timeSinceLastTriggered + "}");
                return;
            }

            CompositeAndTriggerData compositeAndData = (CompositeAndTriggerData) data;
            if (compositeAndData != null && compositeAndData.triggers != null) {
                if (compositeAndData.triggers.size() > 0) {
                    // Get the first active trigger
                    Trigger activeTrigger = compositeAndData.findFirstActiveTrigger();

                    // Check other triggers
                    for (Trigger trigger : compositeAndData.triggers) {
                        // A null entry, or a listening trigger whose isSupported is false, returns
                        // without firing; finishing the loop means every check passed.
                        if (trigger != null) {
                            if (trigger.equals(launchedTrigger)) { // Skip the trigger who launched this trigger (can assume it's on)
                                AppLog.verbose("CompositeAndTrigger: Skipping check of trigger who launched this composite trigger");
                                continue;
                            }
                            if (trigger.isListening()) {
                                if (!trigger.isSupported()) { // Trigger is currently not on
                                    AppLog.debug("CompositeAndTrigger: sub-trigger is NOT active {" + trigger.getDisplayName() + "}");
                                    return;
                                } else {
                                    AppLog.verbose("CompositeAndTrigger: sub-trigger is ACTIVE {" + trigger.getDisplayName() + "}");
                                }
                            }
                            else
                            {
                                // A non-listening trigger is tolerated only when a watched trigger
                                // exists; otherwise the composite does not fire.
                                if (activeTrigger == null) {
                                    AppLog.error("CompositeAndTrigger: contains unexpected Non-State Trigger {" + trigger.serialize() + "}");
                                    return;
                                }
                                AppLog.verbose("CompositeAndTrigger: Skipping check of non-state trigger {" + trigger.getDisplayName() + "}");
                            }
                        } else {
                            AppLog.log(LogServices.LogSeverity.Error, "CompositeAndTrigger: contains null Trigger");
                            return;
                        }
                    }
                    AppLog.verbose("CompositeAndTrigger: all checked triggers are set. launching composite trigger");
                    // The time is recorded before the listener call, so the one-second window
                    // starts even if the listener throws.
                    lastLaunchTime = SystemClock.elapsedRealtime();
                    listener.onTriggerLaunched(this);
                }
            }
        } catch (Exception e) {
            // Exceptions, e.g. from a sub-trigger's isSupported, are logged, and the composite
            // does not fire.
            AppLog.log(LogServices.LogSeverity.Error, "Error checking composite trigger", e);
        }
    }

    @Override
    public final SerializableData createData() {
        return new CompositeAndTriggerData();
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_composite_and_trigger;
    }

    @Override
    public final String getInternalName() {
        return "[Composite AND Trigger]";
    }

    @Override
    public final boolean isSupported() {
        // No contained triggers counts as true. Otherwise each non-null trigger must be both
        // listening and supported, and null entries are skipped; unlike onTriggerLaunched, a
        // non-listening trigger makes this false.
        CompositeAndTriggerData compositeAndData = (CompositeAndTriggerData) data;
        if (compositeAndData == null || compositeAndData.triggers == null || compositeAndData.triggers.size() <= 0) {
            return true;
        }
        for (Trigger trigger : compositeAndData.triggers) {
            if (trigger != null) {
                if (!trigger.isListening()) {
                    return false;
                }
                if (!trigger.isSupported()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final boolean isListening() {
        // True for an empty list or when every non-null contained trigger is listening.
        CompositeTriggerData compositeData = (CompositeAndTriggerData) data;
        if (compositeData == null || compositeData.triggers == null || compositeData.triggers.size() <= 0) {
            return true;
        }
        for (Trigger trigger : compositeData.triggers) {
            if (trigger != null) {
                if (!trigger.isListening()) {
                    return false;
                }
            }
        }
        return true;
    }
}
