/*
 * Combines contained triggers so the composite fires whenever any one of them fires, and reports
 * state from whichever one is listening and supported. Launches are forwarded to the composite's
 * listener at once, with no state check and no time window.
 */
package app.trigger;

import DorneRio.mainPackage.R;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.SerializableData;
import app.data.Trigger;
import app.trigger2.CompositeOrTriggerData;

/**
 * Fires when one of the contained triggers fires.
 */
public final class CompositeOrTrigger extends CompositeTrigger {

    @Override
    public final String getSeparator() {
        return AppHelpers.getStringResource(R.string.trigger_desc_composite_or_trigger_connect_trigger_term);
    }

    @Override
    public final void onTriggerLaunched(Trigger launchedTrigger) {
        AppLog.debug("CompositeOrTrigger: Contained trigger launched {launchedTrigger=" + launchedTrigger.getDisplayName() + "}. Launching composite trigger");
        listener.onTriggerLaunched(this);
    }

    @Override
    public final SerializableData createData() {
        return new CompositeOrTriggerData();
    }

    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_composite_or_trigger;
    }

    @Override
    public final String getInternalName() {
        return "[Composite OR Trigger]";
    }

    @Override
    public final boolean isSupported() {
        // An empty or missing list gives false here, whereas the AND composite returns true for
        // it. Otherwise the first non-null trigger that is both listening and supported makes the
        // result true.
        CompositeOrTriggerData compositeData = (CompositeOrTriggerData) data;
        if (compositeData == null || compositeData.triggers == null || compositeData.triggers.size() <= 0) {
            return false;
        }
        for (Trigger trigger : compositeData.triggers) {
            if (trigger != null) {
                // OR Triggers need to be active to work
                if (trigger.isListening() && trigger.isSupported()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final boolean isListening() {
        // True as soon as one non-null contained trigger is listening; an empty list gives false.
        CompositeOrTriggerData compositeData = (CompositeOrTriggerData) data;
        if (compositeData == null || compositeData.triggers == null || compositeData.triggers.size() <= 0) {
            return false;
        }
        for (Trigger trigger : compositeData.triggers) {
            if (trigger != null) {
                if (trigger.isListening()) {
                    return true;
                }
            }
        }

        return false;
    }
}
