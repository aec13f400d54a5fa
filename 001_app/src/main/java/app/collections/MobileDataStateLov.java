/*
 * Offers the mobile data choices "toggle", "true" and "false" as string values with string
 * resource labels.
 */
package app.collections;

import DorneRio.mainPackage.R;

import app.data.ListOfValues;

/*
 * Expose all possible values for mobile data state change
 */
public final class MobileDataStateLov extends ListOfValues
{
	@Override
	public Object parseValue(String rawValue)
	{
		// Text is returned as is, so it matches the string values added in loadValues.
		return rawValue;
	}

	
	@Override
	public void loadValues()
	{
        addSortedValue("toggle", R.string.mobile_data_state_toggle);			
		addSortedValue(Boolean.TRUE.toString(), R.string.mobile_data_state_enable);
		addSortedValue(Boolean.FALSE.toString(), R.string.mobile_data_state_disable);
	}
}
