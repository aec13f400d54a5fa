/*
 * Holds the flick class bitmask and sensitivity level serialized to JSON.
 */
package com.intel.context.option.flick;

class InternalOption {
	public int classMask = 0xffffffff;
	public int level = 0;
}
