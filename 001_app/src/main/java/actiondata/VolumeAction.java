/*
 * Holds target levels for seven Android audio streams, each stored as a Version, for a volume
 * action. createStreamState builds such a value from an AudioManager by reading the stream's
 * maximum and current volume. getSubItems lists all seven fields for editing, getDescriptor
 * reports no validation message, and the constructor leaves every field null.
 */
package actiondata;

import DorneRio.mainPackage.R;

import android.media.AudioManager;

import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.data.Version;
import app.tasks.ActionUtils;

import java.util.ArrayList;

/**
 * Volume action details
 */
public final class VolumeAction extends SerializableData {
    /**
     * The volume of the alarm stream.
     */
    public Version volumeAlarmStream;

    /**
     * The volume of the DTMF stream.
     */
    public Version volumeDTMFStream;

    /**
     * The volume of the music stream.
     */
    public Version volumeMusicStream;

    /**
     * The volume of the notification stream.
     */
    public Version volumeNotificationStream;

    /**
     * The volume of the ring stream.
     */
    public Version volumeRingStream;

    /**
     * The volume of the system stream.
     */
    public Version volumeSystemStream;

    /**
     * The volume of the voice call stream.
     */
    public Version volumeVoiceCallStream;

    /**
     * All seven stream fields stay null here, and callers fill them, for example with
     * createStreamState.
     */
    public VolumeAction() {
    }

    /**
     * Builds a value holding the maximal and the current volume of the given stream.
     */
    public static Version createStreamState(AudioManager audioManager, int streamType) {
        // The maximum goes first and the current level second to the Version constructor, so a
        // stream with maximum 15 that is currently at 7 gives Version(15, 7). A null audioManager
        // throws NullPointerException here.
        return new Version(audioManager.getStreamMaxVolume(streamType), audioManager.getStreamVolume(streamType));
    }

    @Override
    public TriggerInfo getDescriptor() {
        // No stream field is checked, so null values also pass.
        return TriggerInfo.EMPTY;
    }

    @Override
    public ArrayList<SensorStateBase> getItems() {
        return null;
    }

    @Override
    public ArrayList<DataFieldDescriptor> getSubItems() {
        ArrayList<DataFieldDescriptor> subItems = new ArrayList<DataFieldDescriptor>();

        // Six streams are added directly as descriptors in field order, and only the voice call
        // stream, passed last, goes through ActionUtils.addRequiredApp.
        subItems.add(new DataFieldDescriptor("volumeAlarmStream", R.string.data_field_desc_set_volume_action_data_volume_alarm_stream, R.string.data_field_display_name_set_volume_action_data_volume_alarm_stream));
        subItems.add(new DataFieldDescriptor("volumeDTMFStream", R.string.data_field_desc_set_volume_action_data_volume_d_t_m_f_stream, R.string.data_field_display_name_set_volume_action_data_volume_d_t_m_f_stream));
        subItems.add(new DataFieldDescriptor("volumeMusicStream", R.string.data_field_desc_set_volume_action_data_volume_music_stream, R.string.data_field_display_name_set_volume_action_data_volume_music_stream));
        subItems.add(new DataFieldDescriptor("volumeNotificationStream", R.string.data_field_desc_set_volume_action_data_volume_notification_stream, R.string.data_field_display_name_set_volume_action_data_volume_notification_stream));
        subItems.add(new DataFieldDescriptor("volumeRingStream", R.string.data_field_desc_set_volume_action_data_volume_ring_stream, R.string.data_field_display_name_set_volume_action_data_volume_ring_stream));
        subItems.add(new DataFieldDescriptor("volumeSystemStream", R.string.data_field_desc_set_volume_action_data_volume_system_stream, R.string.data_field_display_name_set_volume_action_data_volume_system_stream));
        ActionUtils.addRequiredApp("volumeVoiceCallStream", R.string.data_field_desc_set_volume_action_data_volume_voice_call_stream, R.string.data_field_display_name_set_volume_action_data_volume_voice_call_stream, subItems);

        return subItems;
    }
}
