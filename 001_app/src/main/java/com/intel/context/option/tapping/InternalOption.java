/*
 * Holds the class mask and level that tapping options serialize to JSON.
 */
package com.intel.context.option.tapping;

class InternalOption
{
	public int classMask = -1;
	public int level = 0;
}
