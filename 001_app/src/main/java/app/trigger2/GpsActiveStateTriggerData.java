/*
 * Holds a single flag for a GPS active-state trigger. Its one field is handed to
 * ActionUtils.addRequiredApp for listing. getItems returns null, so it adds no display items, and
 * getDescriptor always reports EMPTY.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class GpsActiveStateTriggerData extends SerializableData {

    public boolean gpsActivated;

    @Override
    public final ArrayList getSubItems() {
        ArrayList<DataFieldDescriptor> result = new ArrayList<DataFieldDescriptor>();

        ActionUtils.addRequiredApp("gpsActivated",
                R.string.data_field_desc_g_p_s_active_state_trigger_data_gps_activated,
                R.string.data_field_display_name_g_p_s_active_state_trigger_data_gps_activated,
                result);

        return result;
    }

    @Override
    public final ArrayList getItems() {
        return null;
    }
    
    @Override
    public final TriggerInfo getDescriptor() {
        return TriggerInfo.EMPTY;
    }
}
