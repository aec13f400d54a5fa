/*
 * Validates an OR-combination of triggers. After the base composite checks pass, it compares every
 * pair of contained triggers with equals and fails if any two match. The other overrides return
 * the drawable id for its icon and the display-name string id, or null in restricted mode.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.core.AppHelpers;
import app.core.AppUtils3;
import app.data.Trigger;
import app.data.TriggerInfo;

public final class CompositeOrTriggerData extends CompositeTriggerData {
    @Override
    public final Integer getSortOrder() {
        return R.drawable.ic_trigger_composite_or;
    }

    @Override
    public final Integer getIconId() {
        if (AppUtils3.isRestrictedMode()) {
            return null;
        } else {
            return R.string.trigger_display_name_composite_or_trigger;
        }
    }

    @Override
    public final TriggerInfo getDescriptor() {
        TriggerInfo descriptor = super.getDescriptor();
        boolean validationOK = descriptor.supported;
        String message = descriptor.label;

        if (validationOK) {
            if (validationOK) {
                // Each pair with i<j is compared once, and both loops stop at the first match
                // because validationOK turns false. For four triggers that is at most six
                // comparisons.
                for (int i = 0; validationOK && i < triggers.size(); ++i) {
                    Trigger trigger = triggers.get(i);
                    for (int j = i + 1; validationOK && j < triggers.size(); ++j) {
                        Trigger triggerToCompare = triggers.get(j);
                        if (trigger.equals(triggerToCompare)) {
                            // Identical triggers can't be combined
                            message = AppHelpers.getStringResource(R.string.cant_use_identical_triggers_in_composite_or_trigger);
                            validationOK = false;
                        }
                    }
                }
            }
        }

        return new TriggerInfo(message, validationOK, false);
    }
}
