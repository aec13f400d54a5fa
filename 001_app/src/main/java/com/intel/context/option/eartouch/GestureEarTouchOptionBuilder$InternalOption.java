/*
 * Holds the ear-touch class bitmask serialized to JSON, with all bits set by default.
 */
package com.intel.context.option.eartouch;

class InternalOption {
	
	public int classMask = 0xffffffff;
}
