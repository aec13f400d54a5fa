package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.InstantActivityItem;
import com.intel.context.item.Item;
import com.intel.context.item.instantactivity.InstantActivityType;

import java.util.TreeMap;

/**
 * InstantActivityCreator Class to create InstantActivityItem instances from JSON strings.
 *
 */
public class InstantActivityCreator implements IItemCreator {

	/**
	 * Input labels carry an "Instant_" prefix that the enum constants drop, so lookups need the
	 * full prefixed string.
	 */
	private static TreeMap<String, InstantActivityType> sMap = new TreeMap<String, InstantActivityType>();
	static {
		sMap.put("Instant_Walking", InstantActivityType.WALKING);
		sMap.put("Instant_Running", InstantActivityType.RUNNING);
		sMap.put("Instant_Sedentary", InstantActivityType.SEDENTARY);
		sMap.put("Instant_Jumping", InstantActivityType.JUMPING);
	}

	/**
	 * Method to return an InstantActivityItem instance from an internal data JSON string.
	 * @param jsonstring The JSON representation needed to create a InstantActivityItem instance.
	 * @return InstantActivityItem instance.
	 */
	@Override
	public InstantActivityItem create(String jsonstring) {
		InternalItem intItem = new Gson().fromJson(jsonstring, InternalItem.class);
		// An unmatched label, including one without the prefix such as "Walking", gives a null
		// InstantActivityType.
		InstantActivityType intCType = sMap.get(intItem.value);
		return new InstantActivityItem(intCType);
	}

	/**
	 * Method formats data to create InstantActivityItem data
	 * This method is not implemented. Use create(String) instead.
	 * @param jsonstring The JSON representation needed to create a InstantActivityItem instance.
	 * @param isItemAggregated Flag indicating if data is to be aggregated.
	 * @return InstantActivityItem instance or null as this method is not implemented.
	 */
	@Override
	public Item create(String jsonstring, boolean isItemAggregated) {
		return null;
	}

	static class InternalItem
	{
		String value;
	}
}
