/*
 * Stores a chosen sound as a URI string and acts as the IntentDataProvider for the system ringtone
 * picker. createBundle builds the picker extras from soundType and any current value.
 * getStringFromIntent reads the picked URI back as a string, and transform turns a stored string
 * into the ringtone's title for display. getDescriptor rejects a missing soundIntentBrowser value
 * or the "[_-_]" marker. getItems shows that field's display value as a single summary row.
 */
package actiondata;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import app.collections.SoundTypeLov;
import app.data.BrowseField;
import app.data.IntentDataProvider;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.DataFieldDescriptor;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;


public final class RingtoneData extends SerializableData implements IntentDataProvider {
    /**
     * Its single value is used as the picker's ringtone type, so it must hold an Integer before
     * createBundle runs.
     */
    public SoundTypeLov soundType;

    public BrowseField soundIntentBrowser;

    @Override
    public final String transform(final String stringValue) {
        // Null displays as an empty string, as does the "[_-_]" marker just below.
        if (stringValue == null) return "";

        try {
            if (stringValue.compareTo("[_-_]") == 0) {
                return "";
            }

            Uri uri = Uri.parse(stringValue);
            // Looks up the ringtone through the shared application context. A null ringtone, or
            // any exception from parsing or lookup, leads to the raw string being returned below;
            // an exception is logged first.
            final Ringtone ringTone = RingtoneManager.getRingtone(AppContextHolder.appContext, uri);
            if (ringTone != null) {
                return ringTone.getTitle(AppContextHolder.appContext);
            }
        } catch (Exception e) {
            ActionUtils.logError("Error getting ringtone display string {p_value=", stringValue, "}", e);
        }

        // Falls back to showing the stored URI text unchanged when no title could be found.
        return stringValue;
    }

    @Override
    public final Bundle createBundle(final String existingValue) {
        final Bundle bundle = ActionUtils.bundleOf (
            RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Sound");
        // The unboxing cast requires soundType and its single value to be non-null Integers, or
        // this line throws.
        bundle.putInt(RingtoneManager.EXTRA_RINGTONE_TYPE, (Integer) soundType.getSingleValue());
        // The picker offers a default entry but no silent entry.
        bundle.putBoolean(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        bundle.putBoolean(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        // A current value is passed so the picker can preselect it; with null the extra is left
        // out.
        if (existingValue != null) {
            bundle.putParcelable(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingValue));
        }
        return bundle;
    }

    @Override
    public final String getStringFromIntent(final Intent data) {

        // When no URI extra is present, ret stays null and null is returned.
        final Uri ringtone = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        String ret = null;
        if (ringtone != null) {
            ret = ringtone.toString();
        }

        return ret;
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        final ArrayList<DataFieldDescriptor> items = new ArrayList<>();

        items.add(new DataFieldDescriptor("soundIntentBrowser",
                                                R.string.data_field_desc_play_sound_action_data_sound_intent_browser,
                                                R.string.data_field_display_name_play_sound_action_data_sound_intent_browser));

        // The sound-type field follows the browse field in the editor and is added through
        // ActionUtils.addRequiredApp.
        ActionUtils.addRequiredApp(
            "soundType",
            R.string.data_field_desc_play_sound_action_data_sound_type,
            R.string.data_field_display_name_play_sound_action_data_sound_type,
            items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        final ArrayList<SensorStateBase> items = new ArrayList<>();

        // Without a browse field an empty list is returned, not null.
        if (soundIntentBrowser == null) return items;

        items.add(new SensorStateBase(
                                        R.string.data_field_desc_play_sound_action_data_sound_intent_browser,
                                        R.string.data_field_display_name_play_sound_action_data_sound_intent_browser,
                                        "soundIntentBrowser",
                                        soundIntentBrowser.getDisplayValue(),
                                        false));
        return items;
    }

    @Override
    public final TriggerInfo getDescriptor() {
        // A missing field, a null value and the "[_-_]" marker all give the same must-select-sound
        // result.
        if ((soundIntentBrowser == null) || (soundIntentBrowser.value == null)) {
            return new TriggerInfo(R.string.must_select_sound_to_play, false, false);
        }

        if ("[_-_]".compareTo(soundIntentBrowser.value) == 0){
            return new TriggerInfo(R.string.must_select_sound_to_play, false, false);
        }

        return TriggerInfo.EMPTY;
    }
}
