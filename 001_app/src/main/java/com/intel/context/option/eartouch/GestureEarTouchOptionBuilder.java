/*
 * Builds the ear-touch option bundle from a set of selected EarTouchType values. The constructor
 * selects every constant after the first, and setFilter replaces that selection. toBundle turns
 * the selection into a bitmask, serializes it with Gson, and stores the processed string under
 * "option".
 */
package com.intel.context.option.eartouch;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.eartouch.EarTouchType;
import com.intel.context.option.OptionBuilder;

import java.util.TreeSet;

public class GestureEarTouchOptionBuilder extends OptionBuilder{

	private InternalOption option;
	private Bundle bundle;
	private TreeSet<EarTouchType> filter;
	
	public GestureEarTouchOptionBuilder() {
		filter = new TreeSet<EarTouchType>();
		
		for (int i=1; i<EarTouchType.values().length; i++) {
			filter.add(EarTouchType.values()[i]);
		}
	}
	
	public GestureEarTouchOptionBuilder setFilter(EarTouchType[] types) {
		filter.clear();
		for (EarTouchType type:types) {
			filter.add(type);
		}
		return this;
	}
	
	@Override
	public Bundle toBundle() {
		option = new InternalOption();
		bundle = new Bundle();
		option.classMask = 0;
		for (int i=1; i<EarTouchType.values().length; i++) {
			if (filter.contains(EarTouchType.values()[i])) {
				// The constant at ordinal i sets bit i-1, and ordinal 0 is never encoded;
				// selecting ordinals 1 and 3 gives mask 0b101 = 5.
				option.classMask |= 1<<(i-1);
			}
		}
		bundle.putString("option", this.processOption( (new Gson()).toJson(option) ));
		return bundle;
	}
	
}
