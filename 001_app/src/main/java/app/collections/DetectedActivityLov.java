package app.collections;

import DorneRio.mainPackage.R;

import app.data.ListOfValues;

import java.util.ArrayList;

// This class expose all possible values for detected activities
public final class DetectedActivityLov extends ListOfValues
{

	/**
	 * Maps an inactive code back to its base activity, e.g. 1007 gives 7, while codes below 1000
	 * come back unchanged, e.g. 3 gives 3. A null argument throws on unboxing.
	 */
	public static Integer stripInactiveOffset(Integer activityValue)
	{
		if (activityValue < 1000)
		{
			return activityValue;
		}
		return activityValue - 1000;
	}


	@Override
	public void loadValues()
	{
		// NOTE:
		// Active activities are marked with values below 1000
		// Inactive activities are marked with values of 1000 and above
		addSortedValue(0, R.string.lov_detetced_activity_in_vehicle);
		// Each inactive entry is its active value plus 1000. stripInactiveOffset and both getters
		// rely on this.
		addSortedValue(1000, R.string.lov_detetced_activity_in_vehicle_inactive);
		addSortedValue(1, R.string.lov_detetced_activity_on_bicycle);
		addSortedValue(1001, R.string.lov_detetced_activity_on_bicycle_inactive);
		addSortedValue(2, R.string.lov_detetced_activity_on_foot);
		addSortedValue(1002, R.string.lov_detetced_activity_on_foot_inactive);
		addSortedValue(7, R.string.lov_detetced_activity_walking);
		addSortedValue(1007, R.string.lov_detetced_activity_walking_inactive);
		addSortedValue(8, R.string.lov_detetced_activity_running);
		addSortedValue(1008, R.string.lov_detetced_activity_running_inactive);
		addSortedValue(3, R.string.lov_detetced_activity_still);
		addSortedValue(1003, R.string.lov_detetced_activity_still_inactive);
	}


	@Override
	public Object parseValue(String rawValue)
	{
		return (rawValue != null && rawValue.length() > 0) ? Integer.valueOf(rawValue) : null;
	}

	
	/**
	 * Gets the selected activities when tag is in active mode 
	 */
	public ArrayList<Integer> getActiveActivities() {
		ArrayList <Integer> result = new ArrayList<Integer>();
		for (Integer activity: (ArrayList<Integer>) selectedValues) {
			// Codes under 1000 are the active ones and pass through the strip unchanged.
			if ((activity >= 1000) == false) {
				result.add(stripInactiveOffset(activity));
			}
		}
		return result;
	}
	
	/**
	 * Gets the selected activities when tag is in non active mode 
	 */
	public ArrayList<Integer> getInactiveActivities() {
		ArrayList <Integer> result = new ArrayList<Integer>();
		for (Integer activity: (ArrayList<Integer>) selectedValues) {
			// A selected 1002 is returned as 2.
			if (activity >= 1000) {
				result.add(stripInactiveOffset(activity));
			}
		}
		return result;
	}

}
