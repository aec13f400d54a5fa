package com.intel.context.option.lift;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;

public class LiftOptionBuilder extends OptionBuilder {
	
	private boolean lookDetector;
	private boolean verticalDetector;
	

	public LiftOptionBuilder() {
		lookDetector =true;
		verticalDetector= true;
	}
	/**
	 * Set the look detector 
	 * @param activate true if you want activating the look detector
	 * @return the LiftOptionBuilder
	 */
	public LiftOptionBuilder setLookDetector(boolean activate) {
		lookDetector= activate;
		return this;
	}
	/**
	 * Set the vertical detector 
	 * @param activate true if you want activating the vertical detector
	 * @return the LiftOptionBuilder
	 */
	public LiftOptionBuilder setVerticalDetector(boolean activate) {
		verticalDetector= activate;
		return this;
	}
	@Override
	public Bundle toBundle() {
		InternalOption option = new InternalOption();
		// The look detector is bit 0 and the vertical detector is bit 1. Both enabled gives 3, as
		// with the defaults.
		if(!lookDetector && !verticalDetector)
		{
			option.classMask=0;
		}
		else if(lookDetector && !verticalDetector)
		{
			option.classMask=1;
		}
		else if(!lookDetector && verticalDetector)
		{
			option.classMask=2;
		}
		else if(lookDetector && verticalDetector)
		{
			option.classMask=3;
		}
		// The four branches cover every combination, so classMask is always assigned by this
		// point.
		String jsonOption = (new Gson()).toJson(option);
		Bundle bundle = new Bundle();
		bundle.putString("option", this.processOption(jsonOption));
		return bundle;
	}
	
	
}
