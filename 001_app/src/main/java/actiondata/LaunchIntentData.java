/*
 * Wraps a LaunchIntentField for an intent-launching action. getSubItems exposes that one field
 * through ActionUtils.addRequiredApp, and getItems returns null rather than a list.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;
import app.ui.LaunchIntentField;

import java.util.ArrayList;

public final class LaunchIntentData extends SerializableData {
    public LaunchIntentField intentInfo;

    @Override
    public final TriggerInfo getDescriptor() {
        // Validation is delegated entirely to intentInfo.validate(). intentInfo must therefore be
        // set before this runs, since there is no null check here.
        return intentInfo.validate();
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        final ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        ActionUtils.addRequiredApp(
            "intentInfo",
            R.string.data_field_desc_launch_intent_action_data_intent_info,
            R.string.data_field_display_name_launch_intent_action_data_intent_info,
            items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems(){
        return null;
    }
}
