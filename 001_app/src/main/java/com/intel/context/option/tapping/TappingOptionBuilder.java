/*
 * Collects a set of tapping types and a sensitivity through chained setters, then toBundle turns
 * them into an InternalOption. Selected types become bits of classMask, and the sensitivity
 * becomes a numeric level. The option is serialized with Gson, passed through processOption, and
 * stored under "option" in a new Bundle.
 */
package com.intel.context.option.tapping;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.item.tapping.TappingType;
import com.intel.context.option.OptionBuilder;
import com.intel.context.option.Sensitivity;

import java.util.TreeSet;

public class TappingOptionBuilder extends OptionBuilder
{
	private TreeSet<TappingType> filter;
	private Sensitivity sensitivity;
	public TappingOptionBuilder()
	{
		filter = new TreeSet<TappingType>();
		sensitivity = Sensitivity.MIDDLE;
		// The default selection is every tapping type except the first, so a fresh builder sets
		// one mask bit for each remaining type.
		for(int index = 1; index < TappingType.values().length; index++)
		{
			filter.add(TappingType.values()[index]);
		}
	}
	
	public TappingOptionBuilder setFilter(TappingType[] args)
	{
		// The selection is replaced, not added to. Duplicates collapse in the set, and toBundle
		// ignores the first enum value if it is given.
		filter.clear();
		for(TappingType arg : args)
		{
			filter.add(arg);
		}
		
		return this;
	}
	
	public TappingOptionBuilder setSensitivity(Sensitivity arg)
	{
		sensitivity = arg;
		return this;
	}
	
	@Override
	public Bundle toBundle() {
		InternalOption option = new InternalOption();
		
		// Bit (index - 1) is set for each selected tapping type, skipping the first value
		int mask = 0;
		for(int index = 1; index < TappingType.values().length; index++)
		{
			if(filter.contains(TappingType.values()[index]))
			{
				// For example, selecting values()[1] and values()[3] gives 1 | 4 = 5.
				mask |= (1 << (index - 1));
			}
		}
		option.classMask = mask;
		
		// LOW becomes 5, MIDDLE 0 and HIGH -5. Any other value keeps the default 0, and a null
		// sensitivity makes the switch throw NullPointerException.
		switch(sensitivity)
		{
		case LOW:
			option.level = 5;
			break;
		case MIDDLE:
			option.level = 0;
			break;
		case HIGH:
			option.level = -5;
			break;
		default:
			break;
		}
		
		Gson gson = new Gson();
		String json = gson.toJson(option);
		Bundle extras = new Bundle();
		extras.putString("option", processOption(json));
		
		return extras;
	}

}
