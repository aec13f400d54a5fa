/*
 * Builds the audio option bundle from a Mode, which is FAST unless setMode changes it. toBundle
 * maps the mode to an integer, serializes it with Gson, and stores the processOption result under
 * the "option" key.
 */
package com.intel.context.option.audio;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;

public class AudioOptionBuilder  extends OptionBuilder{
	
	private Mode mode=Mode.FAST;
	
	public AudioOptionBuilder() {
		
	}
	
	public AudioOptionBuilder setMode(Mode mode){
		this.mode=mode;
		return this;
	}


	@Override
	public Bundle toBundle() {
		InternalOption internalAudioOption=new InternalOption();
		
		// FAST becomes 0, ON_CHANGE becomes 1 and EVERY_ONE_MINUTE becomes 2.
		switch(this.mode){
		case FAST:
			internalAudioOption.mode=0;break;
		case ON_CHANGE:
			internalAudioOption.mode=1;break;
		case EVERY_ONE_MINUTE:
			internalAudioOption.mode=2;break;
		}
		
		
		String option=(new Gson()).toJson(internalAudioOption);
		Bundle bundle=new Bundle();
		bundle.putString("option", this.processOption(option));
		return bundle;
	}
	
}
