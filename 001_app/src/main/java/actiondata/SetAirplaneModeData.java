/*
 * Holds the desired airplane-mode setting for an action and exposes it to the editor. There is one
 * field, desiredAirplaneModeEnabled, added through ActionUtils.addRequiredApp with no description
 * string. getItems returns null rather than a list.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.collections.AirplaneModeLov;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class SetAirplaneModeData extends SerializableData {
    public AirplaneModeLov desiredAirplaneModeEnabled;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        final ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        ActionUtils.addRequiredApp(
            "desiredAirplaneModeEnabled",
            R.string.no_field_description,
            R.string.data_field_display_name_set_airplane_mode_action_data_desired_airplane_mode,
            items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems(){ return null; }

    @Override
    public final TriggerInfo getDescriptor() {
        // No value is checked, so even an unset airplane-mode choice passes validation.
        return TriggerInfo.EMPTY;
    }
}
