package app.collections;

import DorneRio.mainPackage.R;

import android.media.AudioManager;

import app.data.ListOfValues;

// This class expose all possible values for sound mode
public final class SoundModeLov extends ListOfValues
{


	@Override
	public void loadValues()
	{
		addSortedValue(AudioManager.RINGER_MODE_NORMAL, R.string.lov_sound_mode_normal_no_vibrate);
        // 100 is not a platform ringer mode. It is this list's own code for normal ringing with
        // vibration, separate from RINGER_MODE_NORMAL without vibration.
        addSortedValue(100, R.string.lov_sound_mode_normal_with_vibrate);        
		addSortedValue(AudioManager.RINGER_MODE_VIBRATE, R.string.lov_sound_mode_vibrate);
		addSortedValue(AudioManager.RINGER_MODE_SILENT, R.string.lov_sound_mode_silent);
	}


	@Override
	public Object parseValue(String rawValue)
	{
		// Sound mode is represented as integers
		return Integer.valueOf(rawValue);
	}
}
