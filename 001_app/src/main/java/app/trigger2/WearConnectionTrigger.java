/*
 * Wear connection trigger holding one isConnected flag that defaults to false; getDescriptor
 * always returns TriggerInfo.EMPTY, getItems returns null and getSubItems exposes only that flag.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class WearConnectionTrigger extends SerializableData
{
    public boolean isConnected;

    public final TriggerInfo getDescriptor() {
        return TriggerInfo.EMPTY;
    }

    public final ArrayList getItems() {
        return null;
    }

    public final ArrayList getSubItems() {
        ArrayList subItems = new ArrayList();
        ActionUtils.addRequiredApp("isConnected", R.string.data_field_desc_wear_connection_trigger_is_connected, R.string.data_field_display_name_wear_connection_trigger_is_connected, subItems);
        return subItems;
    }
}
