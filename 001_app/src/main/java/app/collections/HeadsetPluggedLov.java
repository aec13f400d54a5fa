package app.collections;

import DorneRio.mainPackage.R;

import app.data.ListOfValues;

/**
 * Expose all possible states for the headset plugged state
 */
public final class HeadsetPluggedLov extends ListOfValues
{
	@Override
	public void loadValues()
	{
		// 1 means plugged and 0 unplugged. parseValue throws NumberFormatException on null, empty
		// or non-numeric text.
		addSortedValue(1, R.string.lov_headset_plugged_state_plugged);
		addSortedValue(0, R.string.lov_headset_plugged_state_unplugged);
	}

	
	@Override
	public Object parseValue(String rawValue)
	{
		return Integer.valueOf(rawValue);
	}
}
