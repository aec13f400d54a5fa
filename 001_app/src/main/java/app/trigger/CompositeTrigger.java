/*
 * Groups the child triggers held in CompositeTriggerData and hands trigger behaviour on to them.
 * Starting registers this object as the listener of each non-null child, and stopping calls each
 * child's stop hook. Permissions, extra permissions, leaf triggers and the display text are all
 * gathered from the children in list order. Subclasses supply the separator word shown between
 * children in the description.
 */
package app.trigger;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.Trigger;
import app.data.TriggerListener;
import app.trigger2.CompositeTriggerData;

import java.util.ArrayList;
import java.util.List;

public abstract class CompositeTrigger extends Trigger implements TriggerListener {

    @Override
	public void onStartListening(final Context context) {
        CompositeTriggerData data = (CompositeTriggerData) this.data;
        // Null data, a null list or an empty list leaves nothing to start, and null entries in the
        // list are skipped.
        if (data != null && data.triggers != null && data.triggers.size() > 0) {
            for (Trigger trigger : data.triggers) {
                if (trigger != null) {
                    // Passing this as the listener routes every child's events back into this
                    // composite's TriggerListener callbacks.
                    trigger.startListening(this, context);
                }
           }
       }
	}

	@Override
	public final void onStopListening(final Context context) {
        CompositeTriggerData data = (CompositeTriggerData) this.data;
        // The same null checks as onStartListening apply, so a composite with no children stops
        // without error.
        if (data != null && data.triggers != null && data.triggers.size() > 0) {
            for (Trigger trigger : data.triggers) {
                if (trigger != null) {
                    trigger.onStopListening(context);
                }
            }
        }
	}

    /**
     * Flattens the tree depth-first: each nested composite is replaced by its own leaves, in
     * order, and null entries are dropped. Children [A, [B, C], null] give [A, B, C]. An empty or
     * missing list yields an empty list, never null.
     */
    public List<Trigger> getLeafTriggers() {
        CompositeTriggerData data = (CompositeTriggerData) this.data;
        List<Trigger> leaves = new ArrayList<Trigger>();

        if (data != null && data.triggers != null && data.triggers.size() > 0) {
            for (Trigger trigger : data.triggers) {
                if (trigger != null) {
                    if (CompositeTrigger.class.isInstance(trigger)) {
                        CompositeTrigger composite = (CompositeTrigger) trigger;
                        leaves.addAll(composite.getLeafTriggers());
                    } else {
                        leaves.add(trigger);
                    }
                }
            }
        }

        return leaves;
    }

    public abstract String getSeparator();

    @Override
	public final String getDisplayName() {
        CompositeTriggerData data = (CompositeTriggerData) this.data;
        if (data != null && data.triggers != null && data.triggers.size() > 0) {
            String triggerString = "[";

            for (Trigger trigger : data.triggers) {
                // The opening bracket gives a length of 1, so a separator is added only once
                // something follows it. With children A and B and separator AND, the result is
                // "[A\n AND B]". A first child whose display name is empty leaves the length at 1,
                // so no separator precedes the next child.
                if (triggerString.length() > 1) {
                    triggerString += "\n " + getSeparator() + " ";
                }
                // A null child is shown with the unsupported-trigger text instead of being
                // skipped, so it still takes a slot.
                triggerString += (trigger != null ? trigger.getDisplayName() : AppHelpers.getStringResource(R.string.unsupported_trigger_description));
            }

            triggerString += "]";

            return (triggerString);
        } else {
            // With no children, a default description is returned instead of empty brackets.
            return AppHelpers.getStringResource(R.string.trigger_desc_composite_trigger_default);
        }
	}

	@Override
	public final ArrayList<Integer> getPermissions() {
        CompositeTriggerData data = (CompositeTriggerData) this.data;
        // Child lists are concatenated as they are, so a permission needed by two children appears
        // twice; null lists are skipped.
        ArrayList<Integer> permissions = new ArrayList<Integer>();
        if (data != null && data.triggers != null && data.triggers.size() > 0) {
            for (Trigger trigger : data.triggers) {
                if (trigger != null) {
                    ArrayList<Integer> triggerPermissions = trigger.getPermissions();
                    if (triggerPermissions != null) {
                        permissions.addAll(triggerPermissions);
                    }
                }
            }
        }

        return permissions;
	}

	@Override
	public final boolean isEnabled() {
        // A composite reports itself enabled whatever its children report.
        return true;
	}

	@Override
	public final ArrayList<String> getExtraPermissions() {
		// Any exception while collecting makes the method return null instead of a list, so
		// callers must handle both an empty list and null.
		try {
            CompositeTriggerData data = (CompositeTriggerData) this.data;
            ArrayList<String> permissions = new ArrayList<String>();
            if (data != null && data.triggers != null && data.triggers.size() > 0) {
                for (Trigger trigger : data.triggers) {
                    if (trigger != null) {
                        ArrayList<String> triggerPermissions = trigger.getExtraPermissions();
                        if (triggerPermissions != null && triggerPermissions.size() > 0) {
                            permissions.addAll(triggerPermissions);
                        }
                    }
                }
            }

            return permissions;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting required apps for CompositeTrigger", e);
            return null;
        }
	}
}
