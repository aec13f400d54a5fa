/*
 * Holds one flag for a speakerphone action that says whether the speaker is turned on or off, with
 * nothing to validate.
 */
package actiondata;

import DorneRio.mainPackage.R;

import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

/**
 * Speakerphone action
 */
public final class SpeakerphoneAction extends SerializableData {
    /**
     * Set or unset the speakerphone?
     */
    public boolean speakerOn;

    /**
     * speakerOn starts false, the Java default for a boolean field, since the constructor sets
     * nothing.
     */
    public SpeakerphoneAction() {
    }

    @Override
    public TriggerInfo getDescriptor() {
        // Any value of the flag is acceptable, so no message is returned.
        return TriggerInfo.EMPTY;
    }

    @Override
    public ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
    public ArrayList<DataFieldDescriptor> getSubItems() {
        ArrayList<DataFieldDescriptor> subItems = new ArrayList<DataFieldDescriptor>();

        ActionUtils.addRequiredApp("speakerOn", R.string.data_field_desc_set_speakerphone_state_action_data_speaker_on, R.string.data_field_display_name_set_speakerphone_state_action_data_speaker_on, subItems);

        return subItems;
    }
}
