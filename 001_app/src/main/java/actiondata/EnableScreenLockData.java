/*
 * Holds an action's screen-lock state choice and describes it to the editor. getSubItems lists one
 * field, enableScreenLock, added through ActionUtils.addRequiredApp with the shared no-description
 * string. getItems returns null rather than a list, and getDescriptor always returns
 * TriggerInfo.EMPTY.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.collections.ScreenLockStateLov;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class EnableScreenLockData extends SerializableData {
    public ScreenLockStateLov enableScreenLock;

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        final ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        ActionUtils.addRequiredApp(
                "enableScreenLock",
                R.string.no_field_description,
                R.string.data_field_display_name_enable_disable_screen_lock_action_data_screen_lock_state,
                items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
    public final TriggerInfo getDescriptor() {
        // No value is checked, so an unset enableScreenLock still passes validation.
        return TriggerInfo.EMPTY;
    }
}
