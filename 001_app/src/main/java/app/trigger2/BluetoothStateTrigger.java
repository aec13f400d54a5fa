/*
 * Bluetooth-state trigger holding the state to react to. The constructor preselects a value,
 * getDescriptor rejects a missing list or choice with one shared error, getItems returns null and
 * getSubItems exposes the one state field.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.collections.BluetoothStateLov;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class BluetoothStateTrigger extends SerializableData
{
    public BluetoothStateLov newBluetoothState;

    public BluetoothStateTrigger() { this.newBluetoothState = new BluetoothStateLov();
        // Preselects value 12, so a new trigger passes validation without user input.
        this.newBluetoothState.setValue(Integer.valueOf(12));
    }

    public final TriggerInfo getDescriptor() { if (this.newBluetoothState == null)
        return new TriggerInfo(R.string.must_select_bluetooth_state, false, false);
        // Reached only after the null check, so the list is known to exist here.
        if (this.newBluetoothState.getSingleValue() == null)
            return new TriggerInfo(R.string.must_select_bluetooth_state, false, false);
        return TriggerInfo.EMPTY; }

    public final ArrayList getItems() { return null; }

    public final ArrayList getSubItems() { ArrayList subItems = new ArrayList();
        ActionUtils.addRequiredApp("newBluetoothState", R.string.data_field_desc_bluetooth_state_trigger_data_new_bluetooth_state, R.string.data_field_display_name_bluetooth_state_trigger_data_new_bluetooth_state, subItems);
        return subItems;
    }
}
