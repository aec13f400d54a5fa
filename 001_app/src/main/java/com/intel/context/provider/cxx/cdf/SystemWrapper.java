/*
 * Implements ISystem by passing the given path to System.load.
 */
package com.intel.context.provider.cxx.cdf;

public class SystemWrapper implements ISystem {

	@Override
	public final void load(String pathname) {
		System.load(pathname);
	}

}
