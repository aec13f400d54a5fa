/*
 * Holds the numeric audio mode that AudioOptionBuilder serializes to JSON.
 */
package com.intel.context.option.audio;

class InternalOption {
	
	public int mode;
}
