/*
 * Turns battery levels reported from the watch into the trigger's ruleLaunched state. A change
 * fires only while the rule is not launched and the new level enters the configured condition;
 * then ruleLaunched becomes true and BackgroundTask2 with code 24 is posted to the shared main
 * handler. While launched, each change re-evaluates the flag through setRuleLaunchedIndication, so
 * leaving the condition re-arms the trigger.
 */
package app.trigger;

import app.core.BatteryLevelListener;
import app.core.AppLog;
import app.tasks.BackgroundTask2;
import app.trigger2.BatteryLevelVariantTrigger;

public final class WearBatteryListener extends BatteryLevelListener {

    public final WearBatteryLevelTrigger trigger;

    public WearBatteryListener(WearBatteryLevelTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public final void onBatteryLevelChanged(int newBatteryLevelPercent) {
        AppLog.debug("Wear battery level is " + newBatteryLevelPercent + "%");
        WearBatteryLevelTrigger wearBatteryLevelTrigger = this.trigger;
        BatteryLevelVariantTrigger triggerData = (BatteryLevelVariantTrigger) wearBatteryLevelTrigger.data;
        Integer batteryChangeType = (Integer) triggerData.batteryChangeType.getSingleValue();
        int batteryLevelPercent = triggerData.batteryLevelPercent;
        int lastBatteryLevel = wearBatteryLevelTrigger.lastBatteryLevel;
        // With an earlier reading, a repeated identical level or a missing change type changes
        // nothing.
        if (-1 != lastBatteryLevel) {
            if (lastBatteryLevel != newBatteryLevelPercent && batteryChangeType != null) {
                // Firing only on the not-launched to launched edge posts once per crossing; e.g.
                // below 30 with levels 31, 29, 28 posts at 29 only, and 28 just keeps the flag
                // true.
                if (!wearBatteryLevelTrigger.ruleLaunched.booleanValue()) {
                    if (3 == batteryChangeType.intValue() && newBatteryLevelPercent == batteryLevelPercent) {
                        wearBatteryLevelTrigger.ruleLaunched = true;
                        WearBatteryLevelTrigger.mainHandler.post(new BackgroundTask2(wearBatteryLevelTrigger, 24));
                    } else if (1 == batteryChangeType.intValue() && newBatteryLevelPercent < batteryLevelPercent) {
                        wearBatteryLevelTrigger.ruleLaunched = true;
                        WearBatteryLevelTrigger.mainHandler.post(new BackgroundTask2(wearBatteryLevelTrigger, 24));
                    } else if (2 == batteryChangeType.intValue() && newBatteryLevelPercent > batteryLevelPercent) {
                        wearBatteryLevelTrigger.ruleLaunched = true;
                        WearBatteryLevelTrigger.mainHandler.post(new BackgroundTask2(wearBatteryLevelTrigger, 24));
                    }
                } else {
                    WearBatteryLevelTrigger.setRuleLaunchedIndication(wearBatteryLevelTrigger, newBatteryLevelPercent, batteryChangeType, batteryLevelPercent);
                }
            }
        } else if (wearBatteryLevelTrigger.ruleLaunched == null) {
            WearBatteryLevelTrigger.setRuleLaunchedIndication(wearBatteryLevelTrigger, newBatteryLevelPercent, batteryChangeType, batteryLevelPercent);
        }
        // Stored in every case so the next report compares against this one.
        this.trigger.lastBatteryLevel = newBatteryLevelPercent;
    }
}
