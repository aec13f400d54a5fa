/*
 * Holds the GpsStateLov value an action applies. getSubItems describes that single field using the
 * no_field_description resource, getItems reports no state items, and getDescriptor accepts every
 * configuration without checking the field.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.collections.GpsStateLov;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class EnableDisableGpsActionData extends SerializableData
{
    public GpsStateLov enableGPS;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems()
    {
        ArrayList<DataFieldDescriptor> itemsList = new ArrayList<DataFieldDescriptor>();
        ActionUtils.addRequiredApp(
                "enableGPS",
                R.string.no_field_description,
                R.string.data_field_display_name_enable_disable_g_p_s_action_data_enable_g_p_s,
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
        // Valid even when enableGPS is null or has no selected value.
        return TriggerInfo.EMPTY;
    }
}
