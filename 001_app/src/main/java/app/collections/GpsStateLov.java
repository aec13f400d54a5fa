/*
 * Offers three GPS state choices, "toggle", "true" and "false", each with a string resource label.
 */
package app.collections;

import DorneRio.mainPackage.R;

import app.data.ListOfValues;

/*
 * Expose all possible values for GPS state change
 */
public final class GpsStateLov extends ListOfValues
{
	@Override
	public Object parseValue(String rawValue)
	{
		// Stored text comes back as the same plain string.
		return rawValue;
	}

	
	@Override
	public void loadValues()
	{
        addSortedValue("toggle", R.string.gps_state_toggle);			
		addSortedValue(Boolean.TRUE.toString(), R.string.gps_state_enable);
		addSortedValue(Boolean.FALSE.toString(), R.string.gps_state_disable);
	}
}
