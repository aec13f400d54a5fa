package com.intel.context.rules.action;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.intel.context.rules.action.display.DisplayBrightness;

/**
 * Change the brightness of the display via an actuator.
 * 
 * @see DisplayBrightness
 */
public final class ChangeDisplayBrightness implements IRuleAction {
	private DisplayBrightness mBrightnessValue;

	/**
	 * Change the brightness of the display to the specified value.
	 * 
	 * @param value
	 *            Enum - DisplayBrightness.{LOW, MEDIUM, HIGH, AUTOMATIC_ON,
	 *            AUTOMATIC_OFF}
	 */
	public ChangeDisplayBrightness(DisplayBrightness value) {
		this.mBrightnessValue = value;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void execute(Context context) {
		ContentResolver cResolver = context.getContentResolver();

		// AUTOMATIC_ON only switches the mode and leaves the stored level untouched.
		if (mBrightnessValue == DisplayBrightness.AUTOMATIC_ON) {
			Settings.System.putInt(cResolver,
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} else {

			// All other values switch to manual mode before any level is written.
			Settings.System.putInt(cResolver,
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

			// AUTOMATIC_OFF only leaves automatic mode. Its value of 0 is never written, so the
			// current level stays.
			if (mBrightnessValue != DisplayBrightness.AUTOMATIC_OFF) {
				Settings.System.putInt(cResolver,
						android.provider.Settings.System.SCREEN_BRIGHTNESS,
						mBrightnessValue.getValue());

			}

		}
	}

}
