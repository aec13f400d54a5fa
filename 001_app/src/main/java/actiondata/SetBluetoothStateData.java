/*
 * Holds the Bluetooth state an action should apply, validates that one is chosen, and exposes it
 * as a single editor field. The constructor always creates the list field, so getDescriptor's
 * null-field branch only matters if the field is later replaced with null. getItems returns null
 * rather than a list.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.collections.BluetoothStateToggleLov;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class SetBluetoothStateData extends SerializableData {
    public BluetoothStateToggleLov newBluetoothState;

    public SetBluetoothStateData() {
        super();
        newBluetoothState = new BluetoothStateToggleLov();
        // A new instance starts with a non-null list set to -1, before the user picks any state.
        newBluetoothState.setValue(-1);
    }

    @Override
    public final TriggerInfo getDescriptor() {

        // Check if not selected

        if (newBluetoothState == null) {
            // A missing list field and a list with no single value both give the same must-select
            // error.
            return new TriggerInfo(R.string.must_select_bluetooth_state,
                                    false,
                    false);
        }

        // Check if empty value

        if (newBluetoothState.getSingleValue() == null) {
            return new TriggerInfo(R.string.must_select_bluetooth_state,
                                    false,
                    false);
        }

        // Any non-null selected value passes; the value itself is not compared against the allowed
        // states.
        return TriggerInfo.EMPTY;
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        final ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        ActionUtils.addRequiredApp(
            "newBluetoothState",
            R.string.no_field_description,
            R.string.data_field_display_name_set_bluetooth_state_action_data_new_bluetooth_state,
            items);
        return items;
    }


    @Override
    public final ArrayList<SensorStateBase> getItems(){ return null; }
}
