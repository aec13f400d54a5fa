/*
 * Builds the pedometer option bundle from a Mode, which is ON_CHANGE by default, and nHundreds,
 * which is 0 by default. toBundle maps the mode to an integer, copies nHundreds into resolution
 * unchanged, serializes both with Gson, and stores the result under "option".
 */
package com.intel.context.option.pedometer;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;

public class PedometerOptionBuilder extends OptionBuilder {
	
	private Mode mode;
	private int nHundreds;
	
	public PedometerOptionBuilder() {
		mode = Mode.ON_CHANGE;
		nHundreds = 0;
	}
	
	public PedometerOptionBuilder setMode(Mode mode) {
		this.mode = mode;
		return this;
	}
	
	public PedometerOptionBuilder setNHundreds(int n) {
		nHundreds = n;
		return this;
	}
	
	@Override
	public Bundle toBundle() {
		InternalOption option = new InternalOption();
		
		// EVERY_N_HUNDREDS becomes 0 and ON_CHANGE becomes 1; any other mode keeps the field
		// default of 1.
		if (mode == Mode.EVERY_N_HUNDREDS) {
			option.mode = 0;
		} else if (mode == Mode.ON_CHANGE) {
			option.mode = 1;
		}
		option.resolution = nHundreds;
		
		String jsonified = (new Gson()).toJson(option);
		Bundle bundle = new Bundle();
		bundle.putString("option", this.processOption(jsonified));
		return bundle;
	}
}
