/*
 * Base class for trigger data that holds a list of other triggers, extended by the AND and OR
 * variants. getDescriptor validates each enabled sub-trigger through its own data's getDescriptor
 * and joins all failures into one message, which subclasses then extend with their own rules.
 * getItems flattens the display items of every sub-trigger, tagging each with the index of the
 * trigger it came from. TriggerListContainer rebuilds each list entry from its stored string
 * through Trigger.deserialize.
 */
package app.trigger2;

import DorneRio.BaseClasses.ListContainer;
import DorneRio.mainPackage.R;

import app.core.AppHelpers;
import app.core.AppUtils3;
import app.data.BaseTrigger;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SensorStateWrapper;
import app.data.SerializableData;
import app.data.Trigger;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

/**
 * Holds a list of triggers that are combined into one composite trigger.
 *
 */
public abstract class CompositeTriggerData extends SerializableData {
    /**
     * Made non-null by the constructor, yet getDescriptor still treats null as no triggers
     * selected.
     */
    public CompositeTriggerData.TriggerListContainer triggers = null;

    public CompositeTriggerData() {
    	triggers = new CompositeTriggerData.TriggerListContainer();
    }

    @Override
	public final ArrayList getSubItems() {
		ArrayList<DataFieldDescriptor> result = new ArrayList<DataFieldDescriptor>();

        ActionUtils.addRequiredApp("triggers", 
								R.string.data_field_desc_composite_trigger_data_triggers, 
								R.string.data_field_display_name_composite_trigger_data_triggers, 
								result);

        return result;
	}

    @Override
    public final Integer getTimeout() {
        // In restricted mode no help-message id is returned, and getChoices always gives a
        // one-element array with the tutorial URL string.
        if (AppUtils3.isRestrictedMode()) {
            return null;
        } else {
            return R.string.data_help_message_composite_trigger;
        }
    }

    @Override
    public final String[] getChoices() {
        final String tutorialUrlPrefix = AppHelpers.getStringResource(R.string.data_help_message_composite_trigger_url);
        return new String[] {tutorialUrlPrefix};
    }

    @Override
    public final ArrayList getItems() {
        ArrayList<SensorStateWrapper> result = new ArrayList<SensorStateWrapper>();
        
        // Triggers with no data or no items are skipped, but the index still counts them. An item
        // from the third trigger is wrapped with index 2 even if the first two added nothing.
        for (int i = 0; i < triggers.size(); ++i) {
            SerializableData triggerData = triggers.get(i).data;
            if (null == triggerData) {
                continue;
            }
            ArrayList<SensorStateBase> subItems = triggerData.getItems();
            if (null != subItems && 0 < subItems.size()) {
                for (SensorStateBase subItem : subItems) {
                    result.add(new SensorStateWrapper(subItem, i));
                }
            }
        }
        
        return result;
    }

    @Override
    public TriggerInfo getDescriptor() {
        if (triggers == null) { 
            return new TriggerInfo(R.string.must_select_at_least_one_trigger, false, false);
        }
        if (triggers == null) {
            return new TriggerInfo(R.string.must_select_at_least_one_trigger, false, false);
        }
        if (triggers.size() == 0) {
            return new TriggerInfo(R.string.must_select_at_least_one_trigger, false, false);
        }
        
        boolean validationOK = true;
        String message = "";
        // Disabled triggers are skipped entirely, so they can neither fail the composite nor add
        // text to the message.
        for (BaseTrigger trigger : triggers) {
            if (!trigger.isEnabled()) {
                continue;
            }

            SerializableData triggerData = trigger.data;
            if (triggerData != null) {
                TriggerInfo descriptor = triggerData.getDescriptor();
                if (!descriptor.supported) {
                    validationOK = false;
                    // Each failure is added as description, ": ", then the reason, with ";" and a
                    // newline placed before every failure after the first.
                    if (message.length() > 0) {
                        message += ";\n";
                    }
                    message = ActionUtils.newBuilder(message).append(trigger.getDescription()).append(": ")
                            .append(descriptor.label).toString();
                }
            } else {
                // Enabled triggers without data count as failures too, with a fixed English
                // reason.
                validationOK = false; // Can't validate trigger with no data
                if (message.length() > 0) {
                    message += ";\n";
                }
                message = ActionUtils.newBuilder(message).append(trigger.getDescription()).append(": No data to validate")
                        .toString();
            }
        }
        // One failing enabled sub-trigger is enough to fail the whole composite, and success maps
        // to EMPTY.
        if (validationOK) {
            return TriggerInfo.EMPTY;
        } else {
            return new TriggerInfo(message, false, false);
        }
    }

    /**
     * The contained triggers; each item is stored in its serialized trigger form.
     */
    public static class TriggerListContainer extends ListContainer<Trigger> {
        public TriggerListContainer() {
            super(false);
        }

        @Override
        public Object parseItem(String item) {
            return Trigger.deserialize(item);
        }
    }
}
