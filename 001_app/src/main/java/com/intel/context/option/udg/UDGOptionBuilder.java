/*
 * Records a mode, index, sensitivity and filter through chained setters. toBundle then maps each
 * of them to a number in an InternalOption, serializes it with Gson, and stores the processOption
 * result under "option". Values that match no branch keep the InternalOption defaults.
 */
package com.intel.context.option.udg;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;
import com.intel.context.option.Sensitivity;

public class UDGOptionBuilder extends OptionBuilder
{	
	private Mode mode;
	private Index index;
	private Index[] filter;
	private Sensitivity sensitivity;
	private Bundle bundle;
	
	/**
	 * Defaults are ENROLL mode, FIRST index, MIDDLE sensitivity, and a filter holding only FIRST.
	 */
	public UDGOptionBuilder()
	{
		mode = Mode.ENROLL;
		index = Index.FIRST;
		sensitivity = Sensitivity.MIDDLE;
		
		filter = new Index[1];
		filter[0] = Index.FIRST;
	}
		
	/**
	 * Set UDG mode
	 * @param arg
	 */
	public UDGOptionBuilder setMode(Mode arg)
	{
		mode = arg;
		return this;
	}
	
	/**
	 * Set UDG Index
	 * @param arg
	 */
	public UDGOptionBuilder setIndex(Index arg)
	{
		index = arg;
		return this;
	}
	
	/**
	 * Set UDG Sensitivity level
	 * @param arg
	 */
	public UDGOptionBuilder setSensitivity(Sensitivity arg)
	{
		sensitivity = arg;
		return this;
	}
	
	/**
	 * Set UDG Filter
	 * @param arg
	 */
	public UDGOptionBuilder setFilter(Index[] arg)
	{
		// The caller's array is kept as given and read again on each toBundle call.
		filter = arg;
		return this;
	}
	
	@Override
	public Bundle toBundle() {
		
		InternalOption option = new InternalOption();
		// ENROLL maps to 1 and MATCH to 4. Any other mode keeps the default 4.
		if(mode == Mode.ENROLL)
		{
			option.mode = 1;
		}
		else if(mode == Mode.MATCH)
		{
			option.mode = 4;
		}
		
		// FIRST maps to 0 and SECOND to 1. Any other index stays 0.
		if(index == Index.FIRST)
		{
			option.index = 0;
		}
		else if(index == Index.SECOND)
		{
			option.index = 1;
		}
		
		// LOW maps to -1, MIDDLE to 0 and HIGH to 1.
		if(sensitivity == Sensitivity.LOW)
		{
			option.level = -1;
		}
		else if(sensitivity == Sensitivity.MIDDLE)
		{
			option.level = 0;
		}
		else if(sensitivity == Sensitivity.HIGH)
		{
			option.level = 1;
		}
		
		// The default of 3 is cleared so that only filtered indexes set bits: FIRST sets 1 and
		// SECOND sets 2. For example, {SECOND} gives 2, both give 3, and an empty filter gives 0.
		option.classMask = 0;
		for(Index arg : filter)
		{
			if(arg == Index.FIRST)
			{
				option.classMask |= 1;
			}
			else if(arg == Index.SECOND)
			{
				option.classMask |= 2;
			}
		}
		
		Gson gson = new Gson();
		String json = gson.toJson(option);
		// Each call replaces the stored bundle with a new one.
		bundle = new Bundle();
		bundle.putString("option", processOption(json));
		
		return bundle;
	}
}
