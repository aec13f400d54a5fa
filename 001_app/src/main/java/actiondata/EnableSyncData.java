/*
 * Holds an action's sync on/off choice and describes it to the editor. getSubItems lists one
 * field, enableSync, added through ActionUtils.addRequiredApp with no description string. getItems
 * returns null rather than a list.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.collections.SyncStateLov;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class EnableSyncData extends SerializableData {
    public SyncStateLov enableSync;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        final ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        ActionUtils.addRequiredApp(
            "enableSync",
            R.string.no_field_description,
            R.string.data_field_display_name_enable_disable_sync_action_data_sync_state,
            items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
    public final TriggerInfo getDescriptor() {
        // Validation never fails for this action, even when enableSync is unset.
        return TriggerInfo.EMPTY;
    }
}
