/*
 * Builds the flick gesture option bundle from selected FlickType values and a Sensitivity, which
 * is MIDDLE by default. setFilter and setSensitivity can be chained in any order before toBundle.
 * toBundle encodes the selection as a bitmask and the sensitivity as a signed level, serializes
 * both with Gson, and stores the processed string under "option".
 */
package com.intel.context.option.flick;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.flick.FlickType;
import com.intel.context.option.OptionBuilder;
import com.intel.context.option.Sensitivity;

import java.util.TreeSet;

public class GestureFlickOptionBuilder extends OptionBuilder {

	private TreeSet<FlickType> filter;
	private Sensitivity sensitivity;
	
	public GestureFlickOptionBuilder() {
		filter = new TreeSet<FlickType>();
		sensitivity = Sensitivity.MIDDLE;
		
		// add all flick types except the first
		for (int i=1; i<FlickType.values().length; i++) {
			filter.add(FlickType.values()[i]);
		}
	}
	
	public GestureFlickOptionBuilder setFilter(FlickType[] types) {
		filter.clear();
		for (FlickType type:types) {
			filter.add(type);
		}
		return this;
	}
	
	public GestureFlickOptionBuilder setSensitivity(Sensitivity sensitivity) {
		this.sensitivity = sensitivity;
		return this;
	}
	
	@Override
	public Bundle toBundle() {
		InternalOption option = new InternalOption();
		
		int classMask = 0;
		for (int i=1; i<FlickType.values().length; i++) {
			if (filter.contains(FlickType.values()[i])) {
				// Ordinal i maps to bit i-1, so the first constant can never be set; selecting
				// ordinals 1 and 2 gives mask 0b11 = 3.
				classMask |= 1<<(i-1);
			}
		}
		option.classMask = classMask;
		
		// LOW becomes level 3, MIDDLE becomes 0 and HIGH becomes -3, so higher sensitivity gives a
		// lower level.
		switch (sensitivity) {
		case LOW:
			option.level = 3;
			break;
		case MIDDLE:
			option.level = 0;
			break;
		case HIGH:
			option.level = -3;
			break;
		}
		
		String jsonified = (new Gson()).toJson(option);
		Bundle bundle = new Bundle();
		bundle.putString("option", this.processOption(jsonified));
		return bundle;		
	}
}
