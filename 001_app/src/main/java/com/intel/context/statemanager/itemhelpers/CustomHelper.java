/*
 * Converts Custom items between objects and JSON text. fromJson, toJson (and so
 * getHistoricalValue) and fromHistorical first check that the item is a Custom and throw
 * IllegalArgumentException otherwise. A JSONException from parsing or building is rethrown as
 * IllegalArgumentException, so callers handle one exception type. toJson writes the value under
 * "customValue", fromJson reads it back from that key, and fromHistorical reads it one level
 * deeper under "value".
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Custom;
import com.intel.context.item.Item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts Custom items to and from JSON.
 */
public final class CustomHelper {

	/**
	 * Private constructor.
	 */
	private CustomHelper() {
	}

	public static void fromJson(Item item, String json) {
		if (!(item instanceof Custom)) {
			throw new IllegalArgumentException("Wrong type of item: "
					+ item.getClass().getSimpleName());
		}
		Custom custom = (Custom) item;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// "customValue" must be a JSON object; a missing key, or text such as {"customValue":
			// 5}, throws.
			JSONObject value = jsonObject.getJSONObject("customValue");
			custom.setCustomValue(value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public static String toJson(Item item) {
		if (!(item instanceof Custom)) {
			throw new IllegalArgumentException("Wrong type of item: "
					+ item.getClass().getSimpleName());
		}
		Custom custom = (Custom) item;
		JSONObject json = new JSONObject();
		try {
			// With org.json, a null custom value removes the key, so the result is "{}", which
			// fromJson then rejects because "customValue" is missing.
			json.put("customValue", custom.getCustomValue());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return json.toString();
	}

	/**
	 * The historical value is the same text toJson produces, and there is no extension, so
	 * getHistoricalExtension always returns null.
	 */
	public static String getHistoricalValue(Item item) {
		return toJson(item);
	}

	public static String getHistoricalExtension(Item item) {
		return null;
	}

	public static void fromHistorical(Item item, String json) {

		if (!(item instanceof Custom)) {
			throw new IllegalArgumentException("Wrong type of item: "
					+ item.getClass().getSimpleName());
		}
		Custom custom = (Custom) item;

		try {
			JSONObject jsonObject = new JSONObject(json);
			// Expects the shape {"value": {"customValue": {...}}}; if either level is missing or
			// not an object, IllegalArgumentException is thrown.
			JSONObject value = jsonObject.getJSONObject("value");
			JSONObject customValue = value.getJSONObject("customValue");
			custom.setCustomValue(customValue);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
