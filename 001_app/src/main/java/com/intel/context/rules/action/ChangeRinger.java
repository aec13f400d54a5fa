package com.intel.context.rules.action;

import android.content.Context;
import android.media.AudioManager;

/**
 * 
 * Changes the ringer and notification volume in a phone, and optionally the
 * media volume.
 * 
 * This action can handle not only change the volume but also to change the mode
 * to vibrate and silence.
 */
public final class ChangeRinger implements IRuleAction {
	/**
	 * Silent.
	 */
	public static final int RINGER_MODE_SILENT = -2;
	/**
	 * Vibrate.
	 */
	public static final int RINGER_MODE_VIBRATE = 0;
	/**
	 * Vibrate and Silent.
	 */
	public static final int RINGER_MODE_VIBRATE_AND_SILENT = -3;
	/**
	 * Do not change the ringer volume.
	 */
	public static final int MODE_NO_CHANGE = -1;
	private static final String TAG = ChangeRinger.class.getSimpleName();
	private static final int HUNDRED_FACTOR = 100;

	private int mRingerVolume;
	private int mMediaVolume;

	/**
	 * Change the ringer to the specified value associated with the phone
	 * recipient.
	 * 
	 * @param ringerVolume
	 *            Ringer mode int typically values between 0 and 100. However
	 *            some values could be used like,{@link #RINGER_MODE_SILENT},
	 *            {@link #RINGER_MODE_VIBRATE},
	 *            {@link #RINGER_MODE_VIBRATE_AND_SILENT}
	 * @param mediaVolume
	 *            The media volume or {@value #MODE_NO_CHANGE} in order not to
	 *            change it.
	 */
	public ChangeRinger(int ringerVolume, int mediaVolume) {
		// Only lower bounds are checked. The ringer value may go down to -3
		// (RINGER_MODE_VIBRATE_AND_SILENT) and the media value down to -1 (MODE_NO_CHANGE).
		if (ringerVolume < RINGER_MODE_VIBRATE_AND_SILENT
				|| mediaVolume < MODE_NO_CHANGE) {
			throw new IllegalArgumentException("Invalid values");
		}

		this.mRingerVolume = ringerVolume;
		this.mMediaVolume = mediaVolume;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void execute(Context context) {

		AudioManager manager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// Positive values are a percentage of each stream's own maximum, and integer division
		// rounds down. For example, 50 with a maximum of 7 gives 50*7/100 = 3. MODE_NO_CHANGE (-1)
		// matches no branch, so the ringer is left as it is.
		if (mRingerVolume > 0) {
			int max = manager.getStreamMaxVolume(AudioManager.STREAM_RING);
			int volume = (mRingerVolume * max / HUNDRED_FACTOR);
			// Flags of 0 request no extra UI or sound for the change.
			manager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
			int notificationMax = manager
					.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			int notificationVolume = (mRingerVolume * notificationMax / HUNDRED_FACTOR);
			manager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
					notificationVolume, 0);
		} else if (mRingerVolume == RINGER_MODE_VIBRATE) {
			manager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					AudioManager.VIBRATE_SETTING_ON);
		} else if (mRingerVolume == RINGER_MODE_SILENT) {
			manager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					AudioManager.VIBRATE_SETTING_ONLY_SILENT);
			manager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else if (mRingerVolume == RINGER_MODE_VIBRATE_AND_SILENT) {
			// The order matters: silent is set first and vibrate last, so the ringer ends in
			// vibrate mode.
			manager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			manager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		}

		// 0 is a valid media level and sets the stream to 0. Only MODE_NO_CHANGE skips the media
		// stream.
		if (mMediaVolume >= 0) {
			int max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int volume = (mMediaVolume * max / HUNDRED_FACTOR);
			manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
	}
}
