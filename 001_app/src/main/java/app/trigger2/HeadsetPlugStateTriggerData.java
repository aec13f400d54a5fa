/*
 * Holds the headset plug state a trigger waits for, as a LOV that the constructor preselects to
 * value 1. getDescriptor requires both the LOV and a single selected value, returning the same
 * must-select message for either gap. getItems returns null, so it contributes no display items.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.collections.HeadsetPluggedLov;
import app.data.DataFieldDescriptor;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

/**
 * Holds headset plug state trigger data.
 *
 */
public final class HeadsetPlugStateTriggerData extends SerializableData {
    
    public HeadsetPluggedLov headsetPlugState = null;

    public HeadsetPlugStateTriggerData() {
        headsetPlugState = new HeadsetPluggedLov();
        headsetPlugState.setValue(1);
    }

    @Override
    public final ArrayList getSubItems() {
        ArrayList<DataFieldDescriptor> result = new ArrayList<DataFieldDescriptor>();

        ActionUtils.addRequiredApp("headsetPlugState", 
                        R.string.data_field_desc_headset_plug_state_trigger_data_headset_plug_state, 
                        R.string.data_field_display_name_headset_plug_state_trigger_data_headset_plug_state, 
                        result);

        return result;
    }

    @Override
    public final ArrayList getItems() {
        return null;
    }

    @Override
    public final TriggerInfo getDescriptor() {
        // The constructor sets this field, so null here means it was replaced after construction.
        // Both checks fail with the same message.
        if (headsetPlugState == null) {
            return new TriggerInfo(R.string.must_select_headset_plugged_state, false, false);
        }
        
        if (headsetPlugState.getSingleValue() == null) {           
            return new TriggerInfo(R.string.must_select_headset_plugged_state, false, false);
        }

        return TriggerInfo.EMPTY;
    }
}
