/*
 * Builds the instant-activity option bundle from selected InstantActivityType values. The
 * constructor picks one of two bit orders by asking PlatformUtil about the lower-cased processing
 * unit name, then selects every type in that order. toBundle encodes the filter as a bitmask in
 * that order, serializes it with Gson, and stores the processed string under "option".
 */
package com.intel.context.option.instantactivity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.instantactivity.InstantActivityType;
import com.intel.context.option.OptionBuilder;
import com.intel.context.provider.PlatformUtil;

import java.util.TreeSet;

public class InstantActivityOptionBuilder extends OptionBuilder{
	
	private InternalOption option;
	private Bundle bundle;
	
	private TreeSet<InstantActivityType> filter;
	
	private static InstantActivityType[] defaultTypes = {
		InstantActivityType.WALKING, 
		InstantActivityType.RUNNING, 
		InstantActivityType.SEDENTARY, 
		InstantActivityType.JUMPING};
	/**
	 * This order differs from defaultTypes only by swapping JUMPING and SEDENTARY, so those two
	 * types trade bits 2 and 3.
	 */
	private static InstantActivityType[] alternateTypes = {
		InstantActivityType.WALKING, 
		InstantActivityType.RUNNING, 
		InstantActivityType.JUMPING, 
		InstantActivityType.SEDENTARY};
	private InstantActivityType[] orderedTypes;
	
	public InstantActivityOptionBuilder() {
		filter = new TreeSet<InstantActivityType>();
		// the bit order of the activity types depends on the processing unit
		orderedTypes = PlatformUtil.hasAlternateActivityOrder(mProcUnit.toString().toLowerCase()) ? alternateTypes : defaultTypes;
		
		// Every type of the chosen order is selected by default.
		for (int i=0; i<orderedTypes.length; i++) {
			filter.add(orderedTypes[i]);
		}
	}
	
	public InstantActivityOptionBuilder setFilter(InstantActivityType[] types) {
		filter.clear();
		for (InstantActivityType type:types) {
			filter.add(type);
		}
		return this;
	}

	@Override
	public Bundle toBundle() {
		bundle = new Bundle();
		option = new InternalOption();
		option.classMask = 0;
		for (int i=0; i<orderedTypes.length; i++) {
			if (filter.contains(orderedTypes[i])) {
				// Index i sets bit i with no offset. In the default order, WALKING plus JUMPING
				// gives mask 1|8 = 9, and filter entries outside orderedTypes set no bit.
				option.classMask |= 1<<i;
			}
		}
		
		bundle.putString("option", this.processOption( (new Gson()).toJson(option) ));
		return bundle;
	}
}
