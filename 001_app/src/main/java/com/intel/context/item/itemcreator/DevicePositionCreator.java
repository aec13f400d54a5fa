package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.DevicePositionItem;
import com.intel.context.item.deviceposition.DevicePositionType;

import java.util.TreeMap;

/**
 * Device Position Creator Class to create DevicePositionItem instances from JSON strings.
 */
public class DevicePositionCreator implements IItemCreator {

	/**
	 * Keys are the exact, case-sensitive position labels from the input JSON.
	 */
	private static TreeMap<String, DevicePositionType> sMap = new TreeMap<String, DevicePositionType>();
	static {
		sMap.put("Unchanged", DevicePositionType.UNCHANGED);
		sMap.put("OnDesk", DevicePositionType.ON_DESK);
		sMap.put("InHand", DevicePositionType.IN_HAND);
		sMap.put("BagMotion", DevicePositionType.BAG_MOTION);
		sMap.put("BagStatic", DevicePositionType.BAG_STATIC);
		sMap.put("Unknown", DevicePositionType.UNKNOWN);
	}

	/**
	 * Method to return an DevicePosition instance from an internal data JSON string.
	 * @param jsonstring The JSON representation needed to create a DevicePositionItem instance.
	 * @return DevicePositionItem instance.
	 */
	@Override
	public DevicePositionItem create(String jsonstring) {
		// Expects an object whose "value" field is a plain string, for example {"value":"OnDesk"}.
		InternalItem intItem = new Gson().fromJson(jsonstring,
			InternalItem.class);
		// An unmatched label passes a null DevicePositionType to the item.
		DevicePositionType intDPType = sMap.get(intItem.value);
		return new DevicePositionItem(intDPType);
	}

	/**
	 * Method to format data and to create DevicePositionItem data.
	 * This method is not implemented. Use create(String) instead.
	 * @param jsonstring The JSON representation needed to create a DevicePositionItem instance.
	 * @param isItemAggregated Flag indicating if data is to be aggregated.
	 * @return DevicePositionItem instance or null as this method is not implemented.
	 */
	@Override
	public DevicePositionItem create(String jsonstring, boolean isItemAggregated) {
		return null;
	}

	static class InternalItem
	{
		String value;
	}
}
