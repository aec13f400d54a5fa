/*
 * Offers three iBeacon BLE states coded as the integers 1, 2 and 3, each paired with a string
 * resource label.
 */
package app.collections;

import DorneRio.mainPackage.R;

import app.data.ListOfValues;

/*
 * Expose all possible values for Ibeacon ble state
 */
public final class IbeaconBleStateLov extends ListOfValues
{
	@Override
	public Object parseValue(String rawValue)
	{
		// Non-numeric or null text throws NumberFormatException.
		return Integer.valueOf(rawValue);
	}

	
	@Override
	public void loadValues()
	{
        addSortedValue(1, R.string.ibeacon_ble_state_lov_in_range);			
        addSortedValue(2, R.string.ibeacon_ble_state_lov_not_in_range);
        addSortedValue(3, R.string.ibeacon_ble_state_lov_nearest);
	}
}
