package com.intel.context.rules.action.display;

/**
 * 
 * Representation of actions available to control the Android display brightness.
 */
public enum DisplayBrightness {
	/**
	 * Minimum screen brightness.
	 */
	LOW(0),
	/**
	 * Half screen brightness.
	 */
	MEDIUM(127),
	/**
	 * Full screen brightness.
	 */
	HIGH(255),
	/**
	 * Use automatic screen settings based on ambient luminance.
	 */
	AUTOMATIC_ON(1),

	/**
	 * Use manual screen backlight settings (does not use light sensor).
	 */
	AUTOMATIC_OFF(0);

	/**
	 * For LOW, MEDIUM and HIGH this is a level from 0 to 255. ChangeDisplayBrightness never writes
	 * it for the automatic values.
	 */
	private int mBrightnessValue;

	DisplayBrightness(int brightness) {
		mBrightnessValue = brightness;
	}

	public final int getValue() {
		return mBrightnessValue;
	}
}
