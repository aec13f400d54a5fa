/*
 * Holds the pedometer mode code and resolution, both serialized to JSON as integers.
 */
package com.intel.context.option.pedometer;

class InternalOption {
	public int mode = 1;
	public int resolution = 0;
}
