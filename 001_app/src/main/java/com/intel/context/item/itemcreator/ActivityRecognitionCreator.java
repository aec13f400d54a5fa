package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * ActivityRecognitionCreator Class to create ActivityRecognition instances from JSON strings.
 *
 */
public class ActivityRecognitionCreator implements IItemCreator {

	private InternalActivityItem activityItem;
	private ArrayList<PhysicalActivity> list;
	private TreeMap<ActivityName, Integer> activityCounts;
	/**
	 * Maps the lowercase activity labels in the input JSON to ActivityName. Lookups are exact and
	 * case-sensitive.
	 */
	private static TreeMap<String, ActivityName> sMapActDataToName = new TreeMap<String, ActivityName>();
	static {
		sMapActDataToName.put("none", ActivityName.NONE);
		sMapActDataToName.put("biking", ActivityName.BIKING);
		sMapActDataToName.put("walking", ActivityName.WALKING);
		sMapActDataToName.put("running", ActivityName.RUNNING);
		sMapActDataToName.put("incar", ActivityName.INCAR);
		sMapActDataToName.put("random", ActivityName.RANDOM);
		sMapActDataToName.put("sedentary", ActivityName.SEDENTARY);
	}

	/**
	 * This method is not implemented. Use create(String, boolean) instead.
	 * @param jsonstring The JSON representation needed to create a Item instance.
	 * @return Always null as this method is not implemented.
	 */
	@Override
	public ActivityRecognition create(String jsonstring) {
		return null;
	}

	/**
	 *
	 * Method to return an ActivityRecognition instance from an internal data JSON string.
	 * @param jsonstring
	 *            The JSON string needed to create an ActivityRecognition instance.
	 * @param isAggregated
	 *            Boolean indicating if the data is to be aggregated.
	 * @return ActivityRecognition instance.
	 */
	@Override
	public ActivityRecognition create(String jsonstring, boolean isAggregated) {

		// The parsed item and result list are kept in instance fields that each call replaces.
		activityItem = new Gson().fromJson(jsonstring, InternalActivityItem.class);
		list = new ArrayList<PhysicalActivity>();

		int i;
		if (!isAggregated) {
			/*Do not aggregate data*/
			for (i = 0; i < activityItem.value.size(); ++i) {
				// Unaggregated: one entry per sample, in input order, with the percentage left at
				// 0.
				list.add(new PhysicalActivity(
					sMapActDataToName.get(activityItem.value.get(i).activity), 0));
			}
		} else {
			/*Aggregate data*/
			activityCounts = new TreeMap<ActivityName, Integer>();

			// Every ActivityName starts at 0, so each appears in the output even when no sample
			// names it.
			for (i = 0; i < ActivityName.values().length; ++i) {
				activityCounts.put(ActivityName.values()[i], 0);
			}

			for (i = 0; i < activityItem.value.size(); ++i) {
				ActivityName name = sMapActDataToName.get(activityItem.value.get(i).activity);
				if (name != null) {
					activityCounts.put(name, activityCounts.get(name) + 1);
				}
			}

			/*Summarize counts and create list of Physical Activities*/
			for (i = 0; i < ActivityName.values().length; ++i) {
				// Share of samples as a percentage, truncated by the int cast. For example, 3 of 7
				// samples walking gives 42.86, stored as 42, so the totals can add up to less than
				// 100. With no samples, 0/0f is NaN, which casts to 0.
				float percent =
					(activityCounts.get(ActivityName.values()[i]).intValue()
					/ (float) activityItem.value.size()) * 100;
				int percentInt = (int) percent;
				list.add(new PhysicalActivity(ActivityName.values()[i], percentInt));
			}

		}

		return new ActivityRecognition(list);

	}

	static class InternalActivityItem
	{
		ArrayList<InternalActivitySubItem> value;

		/**
		 * Gson uses this no-argument constructor, so JSON without a "value" field yields an empty
		 * list instead of null.
		 */
		InternalActivityItem()
		{
			value = new ArrayList<InternalActivitySubItem>();
		}
	}

	static class InternalActivitySubItem
	{
		public String activity;
	}
}
