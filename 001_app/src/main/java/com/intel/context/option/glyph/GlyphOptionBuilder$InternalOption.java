/*
 * Holds the glyph class bitmask serialized to JSON, with all bits set by default.
 */
package com.intel.context.option.glyph;

class InternalOption {
	
	public int classMask = 0xffffffff;
}
