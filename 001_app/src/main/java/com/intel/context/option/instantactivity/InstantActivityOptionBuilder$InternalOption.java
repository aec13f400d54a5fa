/*
 * Holds the activity class bitmask and a fixed sensitivity of 1, both serialized to JSON.
 */
package com.intel.context.option.instantactivity;

class InternalOption {
	public int classMask = 0xffffffff;
	
	public final int sensitivity = 1;
}
