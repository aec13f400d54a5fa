/*
 * Holds the ringer mode for a sound mode action, which starts at normal ringing, and checks that
 * one mode is selected before the action is accepted.
 */
package actiondata;

import DorneRio.mainPackage.R;

import android.media.AudioManager;

import app.collections.SoundModeLov;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

/**
 * Set sound mode action
 */
public final class SoundModeAction extends SerializableData {

    /**
     * Which sound mode to set?
     * Must select one
     */
    public SoundModeLov soundModeToSet;

    public SoundModeAction() {
        this.soundModeToSet = new SoundModeLov();
        // The default mode is stored through setValue, and getDescriptor later tests
        // getSingleValue to see whether a mode is selected.
        this.soundModeToSet.setValue(AudioManager.RINGER_MODE_NORMAL);
    }

    @Override
    public TriggerInfo getDescriptor() {
        // A missing list and a list without a single value both give the same
        // must_select_sound_mode message, with both flags false.
        if (this.soundModeToSet == null) {
            return new TriggerInfo(R.string.must_select_sound_mode, false, false);
        }

        if (this.soundModeToSet.getSingleValue() == null) {
            return new TriggerInfo(R.string.must_select_sound_mode, false, false);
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

        // The only field is handed to ActionUtils.addRequiredApp together with the list.
        ActionUtils.addRequiredApp("soundModeToSet", R.string.data_field_desc_set_sound_mode_action_data_sound_mode_to_set, R.string.data_field_display_name_set_sound_mode_action_data_sound_mode_to_set, subItems);

        return subItems;
    }
}
