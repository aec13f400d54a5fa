package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.FlickItem;
import com.intel.context.item.Item;
import com.intel.context.item.flick.FlickType;

import java.util.TreeMap;

/**
 * FlickCreator Class to create FlickItem instances from JSON strings.
 *
 */
public class FlickCreator implements IItemCreator {

	/**
	 * Keys are exact labels. The twice variants are separate entries, so "LeftFlickTwice" never
	 * maps to LEFT_FLICK.
	 */
	private static TreeMap<String, FlickType> sMap = new TreeMap<String, FlickType>();
	static {
		sMap.put("NoFlick", FlickType.NO_FLICK);
		sMap.put("LeftFlick", FlickType.LEFT_FLICK);
		sMap.put("RightFlick", FlickType.RIGHT_FLICK);
		sMap.put("UpFlick", FlickType.UP_FLICK);
		sMap.put("DownFlick", FlickType.DOWN_FLICK);
		sMap.put("LeftFlickTwice", FlickType.LEFT_FLICK_TWICE);
		sMap.put("RightFlickTwice", FlickType.RIGHT_FLICK_TWICE);
	}

	/**
	 * Method to return a FlickItem instance from an internal data JSON string.
	 * @param jsonstring The JSON representation needed to create a FlickItem instance.
	 * @return FlickItem instance.
	 */
	@Override
	public FlickItem create(String jsonstring) {
		InternalItem intItem = new Gson().fromJson(jsonstring, InternalItem.class);
		// Input shape is {"value":"LeftFlick"}. An unmatched label gives a null FlickType.
		FlickType intCType = sMap.get(intItem.value);
		return new FlickItem(intCType);
	}

	/**
	 * Method formats data to create FlickItem data.
	 * This method is not implemented. Use create(String) instead.
	 * @param jsonstring The JSON representation needed to create a FlickItem instance.
	 * @param isItemAggregated Flag indicating if data is to be aggregated.
	 * @return Null as this method is not implemented.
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
