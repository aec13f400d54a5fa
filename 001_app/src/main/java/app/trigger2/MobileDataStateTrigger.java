/*
 * Describes a trigger on the mobile data on/off state; it has a single flag field, shows no
 * summary rows, and its settings always pass validation.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class MobileDataStateTrigger extends SerializableData {

    public boolean dataEnabled;

    /**
     * New instances watch for data being turned on unless the flag is changed later.
     */
    public MobileDataStateTrigger()
    {
        this.dataEnabled = true;
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        ActionUtils.addRequiredApp("dataEnabled", R.string.data_field_desc_mobile_data_state_trigger_data_data_enabled, R.string.data_field_display_name_mobile_data_state_trigger_data_data_enabled, items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
    public final TriggerInfo getDescriptor() {
        // The boolean cannot be incomplete, so there is nothing to validate.
        return TriggerInfo.EMPTY;
    }
}
