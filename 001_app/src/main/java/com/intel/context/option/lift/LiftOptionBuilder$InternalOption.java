/*
 * Holds the lift detector bitmask serialized to JSON, with both bits set by default.
 */
package com.intel.context.option.lift;

class InternalOption {
	public int classMask = 0x03;

}
