/*
 * Holds a single boolean, enableBackgroundData, for an action. getSubItems describes that field
 * for editing, getItems reports no state items, and getDescriptor accepts any value.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class EnableDisableBackgroundDataActionData extends SerializableData
{
    /**
     * A primitive, so it defaults to false and can never be missing, which leaves getDescriptor
     * nothing to check.
     */
    public boolean enableBackgroundData;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems()
    {
        ArrayList<DataFieldDescriptor> itemsList = new ArrayList<DataFieldDescriptor>();

        ActionUtils.addRequiredApp(
                "enableBackgroundData",
                R.string.data_field_desc_enable_disable_background_data_action_data_enable_background_data,
                R.string.data_field_display_name_enable_disable_background_data_action_data_enable_background_data,
                itemsList);

        return itemsList;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
    public final TriggerInfo getDescriptor()
    {
        return TriggerInfo.EMPTY;
    }
}
