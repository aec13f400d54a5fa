/*
 * Holds a shortcut chosen for a run-shortcut action and validates that it is complete. The editor
 * sees one field, shortcutInfo, through ActionUtils.addRequiredApp, and getItems returns null
 * rather than a list.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;
import app.ui.ShortcutField;

import java.util.ArrayList;

public final class RunShortcutData extends SerializableData {
    public ShortcutField shortcutInfo;

    @Override
    public final TriggerInfo getDescriptor() {
        // A shortcut needs both an intent and a label. If either is null, or shortcutInfo itself
        // is null, the no-shortcut-selected error is returned.
        if ((shortcutInfo == null) || (shortcutInfo.intent == null) || (shortcutInfo.label == null)) {
            return new TriggerInfo(R.string.validation_error_no_shortcut_selected,
                                    false,
                                    false);
        }

        return TriggerInfo.EMPTY;
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        final ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        ActionUtils.addRequiredApp(
            "shortcutInfo",
            R.string.data_field_desc_run_shortcut_action_data_shortcut_info,
            R.string.data_field_display_name_run_shortcut_action_data_shortcut_info,
            items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        return null;
    }
}
