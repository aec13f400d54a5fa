package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.EarTouchItem;
import com.intel.context.item.Item;
import com.intel.context.item.eartouch.EarTouchType;

import java.util.TreeMap;

/**
 * EarTouchCreator Class to create EarTouchItem instances from JSON strings.
 *
 */
public class EarTouchCreator implements IItemCreator {

	/**
	 * Keys are exact and case-sensitive. "EarTouch" and "EarTouchBack" are separate entries, so a
	 * lookup never matches by prefix.
	 */
	private static TreeMap<String, EarTouchType> sMap = new TreeMap<String, EarTouchType>();
	static {
		sMap.put("None", EarTouchType.NONE);
		sMap.put("EarTouch", EarTouchType.EAR_TOUCH);
		sMap.put("EarTouchBack", EarTouchType.EAR_TOUCH_BACK);
	}

	/**
	 * Method to return an EarTouchItem instance from an internal data JSON string.
	 * @param jsonstring The JSON representation needed to create a EarTouchItem instance.
	 * @return EarTouchItem instance.
	 */
	@Override
	public EarTouchItem create(String jsonstring) {
		// Expects {"value":"EarTouch"}-shaped input. An unmatched label yields a null
		// EarTouchType.
		InternalItem intItem = new Gson().fromJson(jsonstring, InternalItem.class);
		EarTouchType intETType = sMap.get(intItem.value);
		return new EarTouchItem(intETType);
	}

	/**
	 * Method formats data to create EarTouchItem data
	 * This method is not implemented. Use create(String) instead.
	 * @param jsonstring The JSON representation needed to create a EarTouchItem instance.
	 * @param isItemAggregated Flag indicating if data is to be aggregated.
	 * @return EarTouchItem instance or null as this method is not implemented.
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
