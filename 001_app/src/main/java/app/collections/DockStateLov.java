package app.collections;

import DorneRio.mainPackage.R;

import android.content.Intent;

import app.data.ListOfValues;

// This class expose all possible values for dock state
public final class DockStateLov extends ListOfValues
{


	@Override
	public void loadValues()
	{
		// Values are the platform dock state constants from Intent.
		addSortedValue(Intent.EXTRA_DOCK_STATE_CAR, R.string.lov_dock_state_car);
		addSortedValue(Intent.EXTRA_DOCK_STATE_DESK, R.string.lov_dock_state_desk);
		addSortedValue(Intent.EXTRA_DOCK_STATE_UNDOCKED, R.string.lov_dock_state_undocked);
	}


	/**
	 * No empty-text guard here, so null, empty or non-numeric input throws NumberFormatException.
	 */
	@Override
	public Object parseValue(String rawValue)
	{
		// Dock state is returned as integer only
		return Integer.valueOf(rawValue);
	}
}
