/*
 * Holds the class mask that a shaking option serializes to JSON.
 */
package com.intel.context.option.shaking;

class InternalOption
{
	public int classMask = -1;
}
