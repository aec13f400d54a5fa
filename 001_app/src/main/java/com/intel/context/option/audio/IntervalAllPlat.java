/*
 * Gives each named rate a fixed interval value: FAST is 20, and EVERY_ONE_MINUTE and ON_CHANGE are
 * both 60.
 */
package com.intel.context.option.audio;

public enum IntervalAllPlat {
	FAST(20), EVERY_ONE_MINUTE(60),ON_CHANGE(60);
	private final long timeInterval;
	IntervalAllPlat(long timeInterval) {
		this.timeInterval=timeInterval;
	}
	
	public final long getTimeInterval() {
		return this.timeInterval;
	}
}
