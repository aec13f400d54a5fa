/*
 * Holds the mode, level, index and class mask that UDG options serialize to JSON.
 */
package com.intel.context.option.udg;

class InternalOption
{
	public int mode = 4;
	public int level = 0;
	public Integer index = 0;
	public int classMask = 3;
}
