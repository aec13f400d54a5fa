/*
 * Sound-mode trigger holding the target mode to react to; the constructor preselects one,
 * validation rejects a missing list or choice with one shared error, getItems returns null and
 * getSubItems exposes the mode field.
 */
package app.trigger2;

import DorneRio.mainPackage.R;

import app.collections.SoundModeLov;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class SoundModeTrigger extends SerializableData
{
    public SoundModeLov targetSoundMode;

    public SoundModeTrigger() { this.targetSoundMode = new SoundModeLov();
        // Preselects value 2, so a fresh trigger already passes validation.
        this.targetSoundMode.setValue(2);
    }

    public final TriggerInfo getDescriptor() { if (this.targetSoundMode == null)
        return new TriggerInfo(R.string.must_select_sound_mode, false, false);
        // Runs only after the null check above has passed.
        if (this.targetSoundMode.getSingleValue() == null)
            return new TriggerInfo(R.string.must_select_sound_mode, false, false);
        return TriggerInfo.EMPTY; }

    public final ArrayList getItems() { return null; }

    public final ArrayList getSubItems() { ArrayList subItems = new ArrayList();
        ActionUtils.addRequiredApp("targetSoundMode", R.string.data_field_desc_sound_mode_changed_trigger_data_target_sound_mode, R.string.data_field_display_name_sound_mode_changed_trigger_data_target_sound_mode, subItems);
        return subItems;
    }
}
