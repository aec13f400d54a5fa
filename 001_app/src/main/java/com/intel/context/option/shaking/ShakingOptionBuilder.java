/*
 * Builds the shaking option Bundle: an InternalOption with classMask forced to zero is serialized
 * with Gson, passed through the inherited processOption, and stored under the "option" key.
 */
package com.intel.context.option.shaking;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;

public class ShakingOptionBuilder extends OptionBuilder
{
	@Override
	public Bundle toBundle() {
		InternalOption option = new InternalOption();		
		option.classMask = 0;
		
		Gson gson = new Gson();
		String json = gson.toJson(option);
		Bundle extras = new Bundle();
		extras.putString("option", processOption(json));
		
		return extras;
	}
}
