/*
 * Lists seven AudioManager stream type constants, each with a string resource label, and parses
 * stored text back with Integer.valueOf, since the stream constants are ints.
 */
package app.collections;

import DorneRio.mainPackage.R;

import android.media.AudioManager;

import app.data.ListOfValues;

// This class expose all possible values for sound streams
public final class SoundStreamLov extends ListOfValues
{


	@Override
	public void loadValues()
	{
		// Stored values are the platform's int stream codes, so they can be passed directly to
		// AudioManager calls that take a stream type.
		addSortedValue(AudioManager.STREAM_ALARM, R.string.lov_sound_stream_alarm);
		addSortedValue(AudioManager.STREAM_DTMF, R.string.lov_sound_stream_dtmf);
		addSortedValue(AudioManager.STREAM_MUSIC, R.string.lov_sound_stream_music);
		addSortedValue(AudioManager.STREAM_NOTIFICATION, R.string.lov_sound_stream_notification);
		addSortedValue(AudioManager.STREAM_RING, R.string.lov_sound_stream_ring);
		addSortedValue(AudioManager.STREAM_SYSTEM, R.string.lov_sound_stream_system);
		addSortedValue(AudioManager.STREAM_VOICE_CALL, R.string.lov_sound_stream_voice_call);
	}


	/**
	 * Null or non-numeric text throws NumberFormatException.
	 */
	@Override
	public Object parseValue(String rawValue)
	{
		// Sound stream is represented as integers
		return Integer.valueOf(rawValue);
	}
}
