/*
 * Lists screen timeout choices as integer millisecond values with string resource labels, plus -1
 * for the never entry, and parses stored text back with Integer.valueOf.
 */
package app.collections;

import DorneRio.mainPackage.R;

import app.data.ListOfValues;

//This class expose all possible values for screen timeout
public final class ScreenTimeoutLov extends ListOfValues
{


	@Override
	public void loadValues()
	{
		// Screen timeouts:
        addSortedValue(-1, R.string.lov_screen_timeout_never);
		// Values are milliseconds: 5000 ms is 5 s, and the last entry 1800000 is 30 × 60 × 1000
		// for 30 minutes.
		addSortedValue(5000, R.string.lov_screen_timeout_5_seconds);
		addSortedValue(10000, R.string.lov_screen_timeout_10_seconds);
		addSortedValue(15000, R.string.lov_screen_timeout_15_seconds);
		addSortedValue(30000, R.string.lov_screen_timeout_30_seconds);
        addSortedValue(45000, R.string.lov_screen_timeout_45_seconds);
		addSortedValue(60000, R.string.lov_screen_timeout_1_minute);
        addSortedValue(120000, R.string.lov_screen_timeout_2_minutes);
        addSortedValue(300000, R.string.lov_screen_timeout_5_minutes);
        addSortedValue(600000, R.string.lov_screen_timeout_10_minutes);
        addSortedValue(900000, R.string.lov_screen_timeout_15_minutes);
        addSortedValue(1800000, R.string.lov_screen_timeout_30_minutes);
	}


	/**
	 * Null or non-numeric text throws NumberFormatException.
	 */
	@Override
	public Object parseValue(String rawValue)
	{
		// Screen timeout always represents numbers
		return Integer.valueOf(rawValue);
	}
}
