/*
 * Builds the glyph option bundle. The constructor selects every GlyphType after the first, and
 * setFilter replaces that set. toBundle encodes the set as a bitmask, serializes it with Gson, and
 * stores the processed string under "option".
 */
package com.intel.context.option.glyph;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.glyph.GlyphType;
import com.intel.context.option.OptionBuilder;

import java.util.TreeSet;

public class GlyphOptionBuilder extends OptionBuilder{

	private InternalOption option;
	private Bundle bundle;
	private TreeSet<GlyphType> filter;
	
	public GlyphOptionBuilder() {
		filter = new TreeSet<GlyphType>();
		for (int i=1; i<GlyphType.values().length; i++) {
			filter.add(GlyphType.values()[i]);
		}
	}
	
	public GlyphOptionBuilder setFilter(GlyphType[] types) {
		filter.clear();
		for (GlyphType type:types) {
			filter.add(type);
		}
		return this;
	}
	
	@Override
	public Bundle toBundle() {
		option = new InternalOption();
		bundle = new Bundle();
		// The mask is cleared from its all-bits default so that only selected types set bits;
		// ordinal i sets bit i-1, so ordinal 2 alone gives mask 2.
		option.classMask = 0;
		for (int i=1; i<GlyphType.values().length; i++) {
			if (filter.contains(GlyphType.values()[i])) {
				option.classMask |= 1<<(i-1);
			}
		}
		bundle.putString("option", this.processOption( (new Gson()).toJson(option) ));
		return bundle;
	}
	
}
