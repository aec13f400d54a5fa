/*
 * Holds the timeout choice for a screen timeout action and reports the action as incomplete until
 * a single value is chosen; getSubItems exposes that one field for editing.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.collections.ScreenTimeoutLov;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

/**
 * Screen timeout action details
 */
public final class ScreenTimeoutAction extends SerializableData {
    /**
     * The timeout settings.
     */
    public ScreenTimeoutLov timeout;

    public ScreenTimeoutAction() {
    }

    @Override
    public TriggerInfo getDescriptor() {
        // The constructor leaves timeout null, so a new action fails this check until a value is
        // assigned.
        if (this.timeout == null) {
            return new TriggerInfo(R.string.must_select_timeout_value, false, false);
        }

        // A list object with no single selected value gets the same message as a missing one.
        if (this.timeout.getSingleValue() == null) {
            return new TriggerInfo(R.string.must_select_timeout_value, false, false);
        }

        return TriggerInfo.EMPTY;
    }

    @Override
    public ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
    public ArrayList<DataFieldDescriptor> getSubItems() {
        ArrayList<DataFieldDescriptor> subItems = new ArrayList<DataFieldDescriptor>();

        ActionUtils.addRequiredApp("timeout", R.string.data_field_desc_set_screen_timeout_action_data_timeout, R.string.data_field_display_name_set_screen_timeout_action_data_timeout, subItems);

        return subItems;
    }
}
