/*
 * Validates an AND-combination of triggers on top of the base composite checks. getDescriptor
 * starts from the base result and then rejects the set when more than one contained trigger is not
 * listening, naming each of them. After that it returns a flagged result as soon as two triggers
 * share an internal name. findFirstActiveTrigger scans the same list for the first non-null
 * trigger that is not listening. The icon-related overrides return a drawable id and a
 * display-name string id, or null in restricted mode.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.core.AppHelpers;
import app.core.AppUtils3;
import app.data.Trigger;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class CompositeAndTriggerData extends CompositeTriggerData {
    /**
     * Returns the first non-null trigger that is not listening, or null if there is none.
     */
    public final Trigger findFirstActiveTrigger() {
        if (triggers != null && triggers.size() > 0) {
            for (Trigger trigger : triggers) {
                if (trigger != null && !trigger.isListening()) {
                    return trigger;
                }
            }
        }

        return null;
    }

    @Override
    public final Integer getSortOrder() {
        return R.drawable.ic_trigger_composite_and;
    }

    @Override
    public final Integer getIconId() {
        if (AppUtils3.isRestrictedMode()) {
            return null;
        } else {
            return R.string.trigger_display_name_composite_and_trigger;
        }
    }

    @Override
    public final TriggerInfo getDescriptor() {
        TriggerInfo descriptor = super.getDescriptor();
        boolean validationOK = descriptor.supported;
        String message = descriptor.label;

        // The extra checks run only when every enabled sub-trigger has already passed its own
        // validation.
        if (validationOK) {
            // At most one non-listening trigger can be combined
            if (validationOK) {
                ArrayList<Trigger> servicesTriggers = new ArrayList<Trigger>();

                for (Trigger trigger : triggers) {
                    // Collects the triggers that are not listening. One is allowed, and two or
                    // more fail. Example: three triggers of which two are not listening fail, and
                    // both are named in the message.
                    if (!trigger.isListening()) {
                        servicesTriggers.add(trigger);
                    }
                }

                if (servicesTriggers.size() > 1) {
                    validationOK = false;
                    String detail = "";
                    for (Trigger trigger : servicesTriggers) {
                        // Each entry is added as description, then ": ", then display name, with a
                        // newline separator.
                        detail = ActionUtils.newBuilderPair(detail, "\n")
                                .append(trigger.getDescription()).append(": ").append(trigger.getDisplayName()).toString();
                    }
                    message = AppHelpers.getFormattedString(R.string.cant_combine_triggers_in_composite_and_trigger, detail);
                }
            }

            if (validationOK) {
                ArrayList<String> configStrings = new ArrayList<String>();
                // Internal names seen so far are kept in a list. The first repeated name returns
                // at once, built with both flags true rather than the false/false used for errors.
                for (int i = 0; validationOK && i < triggers.size(); ++i) {
                    Trigger trigger = triggers.get(i);
                    if (configStrings.contains(trigger.getInternalName())) {
                        return new TriggerInfo(AppHelpers.getFormattedString(
                                R.string.warning_two_or_more_triggers_of_same_type_in_composite_and_trigger,
                                trigger.getDescription()), true, true);
                    } else {
                        configStrings.add(trigger.getInternalName());
                    }
                }
            }
        }

        // When every check passes, the base label is carried through unchanged.
        return new TriggerInfo(message, validationOK, false);
    }
}
