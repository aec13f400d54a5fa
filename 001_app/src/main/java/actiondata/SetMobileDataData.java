/*
 * Holds an action's mobile-data on/off choice and exposes it to the editor. It has one field,
 * enableMobileData, added through ActionUtils.addRequiredApp with the shared no-description
 * string. getItems returns null rather than a list.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.collections.MobileDataStateLov;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class SetMobileDataData extends SerializableData {
    public MobileDataStateLov enableMobileData;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        final ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        ActionUtils.addRequiredApp(
                "enableMobileData",
                R.string.no_field_description,
                R.string.data_field_display_name_set_mobile_data_action_data_mobile_state,
                items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() { return null; }

    @Override
    public final TriggerInfo getDescriptor() {
        // Validation never fails for this action, even when enableMobileData is unset.
        return TriggerInfo.EMPTY;
    }
}
