/*
 * Holds an ordered list of child actions that run together as one composite action, and combines
 * their state. getItems walks the list in order and flattens each child's state items, tagging
 * every item with the child's position. getDescriptor walks the list again and merges the
 * children's validation results into one. getItems reads actions directly, so actions must be set
 * before it is called. Several getters return resource IDs, and two of them return null when
 * AppUtils3.isKddi() is true.
 */
package actiondata;

import DorneRio.BaseClasses.ListContainer;
import DorneRio.mainPackage.R;

import app.core.AppHelpers;
import app.core.AppUtils3;
import app.data.Action;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SensorStateWrapper;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class CompositeActionData extends SerializableData
{
    /**
     * Null and empty both fail validation in getDescriptor; an action's position in this list is
     * the index recorded in the wrappers that getItems builds.
     */
    public CompositeActionData.ActionListContainer actions;

    /**
     * The composite's actions, stored as serialized actions and read back with Action.deserialize.
     */
    public static class ActionListContainer extends ListContainer<Action> {
        public ActionListContainer() {
            super(true);
        }

        @Override
        public Action parseItem(String item) {
            return Action.deserialize(item);
        }
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems()
    {
        ArrayList<DataFieldDescriptor> itemsList = new ArrayList<DataFieldDescriptor>();

        ActionUtils.addRequiredApp(
                "actions",
                R.string.data_field_desc_composite_action_data_actions,
                R.string.data_field_display_name_composite_action_data_actions,
                itemsList);

        return itemsList;
    }

    @Override
    public final Integer getSortOrder()
    {
        return R.drawable.ic_action_composite;
    }

    @Override
    public final Integer getTimeout()
    {
	    // Returns null instead of a string resource ID when AppUtils3.isKddi() is true; getIconId
	    // follows the same rule.
	    return AppUtils3.isKddi() ? null : R.string.data_help_message_composite_action;
    }

    @Override
    public final String[] getChoices()
    {
        // Always a one-element array holding the resolved text of the composite help URL resource.
        return new String[] { AppHelpers.getStringResource(R.string.data_help_message_composite_action_url)};
    }

    @Override
    public final Integer getIconId() {
        return AppUtils3.isKddi() ? null : R.string.action_display_name_composite_action;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems()
    {
        ArrayList<SensorStateBase> allItems = new ArrayList<SensorStateBase>();
        // The loop index, not a count of children that contributed items, goes into each wrapper.
        // With children A (two items), B (null data) and C (one item), the result is A's two items
        // tagged 0, then C's item tagged 2.
        for (int i = 0; i < actions.size(); ++i)
        {
            SerializableData actionData = actions.get(i).data;
            if (null != actionData)
            {
                ArrayList<SensorStateBase> items = actionData.getItems();
                // Children returning null or an empty list add nothing, so the result can be empty
                // but is never null.
                if (null != items && 0 < items.size())
                {
                    for (SensorStateBase subItem : items)
                    {
                        allItems.add(new SensorStateWrapper(subItem, i));
                    }
                }
            }
        }
        return allItems;
    }

    @Override
    public final TriggerInfo getDescriptor()
    {
        if (null == actions)
        {
            return new TriggerInfo(R.string.must_select_at_least_one_action, false, false);
        }
        else
        {
            if (null == actions)
            {
                return new TriggerInfo(R.string.must_select_at_least_one_action, false, false);
            }
            else
            {
                // An empty list fails with the same message as a missing one.
                if (0 == actions.size())
                {
                    return new TriggerInfo(R.string.must_select_at_least_one_action, false, false);
                }
                else
                {
                    // Loop over all actions to make sure they are supported
                    boolean supported = true;
                    String descriptionString = "";

                    // Children with null data or a null descriptor count as supported; only a
                    // descriptor whose supported flag is false adds to the message.
                    for (Action action: actions)
                    {
                        SerializableData actionData = action.data;
                        if (null != actionData)
                        {
                            TriggerInfo descriptor = actionData.getDescriptor();
                            if (null != descriptor)
                            {
                                if (! descriptor.supported)
                                {
                                    supported = false;
                                    // Entries are joined with a semicolon and a newline, so two
                                    // unsupported children X and Y give "X: labelX;\nY: labelY".
                                    // Each part is the child's description followed by its
                                    // descriptor label.
                                    if (0 < descriptionString.length())
                                    {
                                        descriptionString += ";\n";
                                    }
                                    descriptionString =
                                            ActionUtils.newBuilder(descriptionString).append(action.getDescription()).
                                            append(": ").
                                            append(descriptor.label).toString();
                                }
                            }
                        }
                    }

                    if (supported)
                    {
                        return TriggerInfo.EMPTY;
                    }
                    else
                    {
                        return new TriggerInfo(descriptionString, false, false);
                    }
                }
            }
        }
    }
}
