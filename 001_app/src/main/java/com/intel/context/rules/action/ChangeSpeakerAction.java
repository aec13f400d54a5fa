package com.intel.context.rules.action;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * This Actuator allows changing the audio output in a call to speaker or
 * receiver. In case there is no call it will perform no action. In case headset
 * or Bluetooth audio are in use it will perform no action as well.
 */
public final class ChangeSpeakerAction implements IRuleAction {
	private final static String LOG_TAG = ChangeSpeakerAction.class.getName();

	private boolean mMode;

	/**
	 * Changes the output speaker during a call. In case no call is in progress
	 * no action is perform. If a headset is plugged in, it will do nothing.
	 * 
	 * @param mode
	 *            true activate speaker or false deactivate.
	 */
	public ChangeSpeakerAction(boolean mode) {
		this.mMode = mode;
	}

	@Override
	public final void execute(Context context) {
		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audio.getMode();

		// Only MODE_IN_CALL counts. Any other mode, including ringing, is just logged.
		if (audio.getMode() == AudioManager.MODE_IN_CALL) {

			boolean isOn = audio.isSpeakerphoneOn();

			// The wired headset is checked before Bluetooth SCO, and either one blocks the change.
			if (audio.isWiredHeadsetOn()) {
				Log.e(LOG_TAG, "Cant change speaker, headsets are plugged in");
			} else if (audio.isBluetoothScoOn()) {
				Log.e(LOG_TAG, "Cant change speaker, bluetooth is turned on");
			} else if (isOn != mMode) {
				audio.setSpeakerphoneOn(mMode);
			}

		} else {
			Log.e(LOG_TAG, "Cant change speaker, there is no call in progress");
		}

	}
}
