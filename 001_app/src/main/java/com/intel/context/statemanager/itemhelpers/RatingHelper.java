/*
 * Converts Rating items to and from JSON text with org.json. The layout is an optional numeric
 * rating plus a required target object holding an href and, in the historical form, an optional
 * domain. fromJson and toJson handle the state form. getHistoricalValue and fromHistorical handle
 * the historical value, which fromHistorical expects wrapped under a top-level value key. Failures
 * surface as IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.Rating;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingHelper extends BaseHelper {
	
	private RatingHelper() { }

	/**
	 * Method is filling Rating item based on json object.
	 * 
	 * @param item
	 * @param json
	 */
	public static void fromJson(Item item, String json) {			
		if (!(item instanceof Rating)) {
			throw new IllegalArgumentException("Wrong type of item: "	+ item.getClass().getSimpleName());
		}
		Rating rating = (Rating) item;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			if (jsonObject.has("rating")) {
				// The double is narrowed to float. A missing rating leaves the item's previous
				// rating in place.
				rating.setRating((float)jsonObject.getDouble("rating"));
			}
			// target and its href are required. They are read after the rating, so a failure here
			// leaves a newly set rating on the item.
			JSONObject target = jsonObject.getJSONObject("target");
			rating.setHref(target.getString("href"));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	/**
	 * Method is creating json based on Rating item.
	 * 
	 * @param item
	 * @return Json
	 */
	public static String toJson(Item item) {	
		if (!(item instanceof Rating)) {
			throw new IllegalArgumentException("Wrong type of item: "	+ item.getClass().getSimpleName());
		}		
		Rating rating = (Rating) item;
		JSONObject valueJSON = new JSONObject();
		try {
			// Only ratings in (0, 5] are written. For example, 4.5 is kept, while 0 and 5.5 are
			// left out without an error.
			if(rating.getRating() > 0.0f && rating.getRating() <= 5.0f) {
				valueJSON.put("rating", rating.getRating());
			}
			JSONObject targetJSON = new JSONObject();
			if (rating.getHref() != null) {
				targetJSON.put("href", rating.getHref());
			} else {
				throw new IllegalArgumentException("Href value not initialized");
			}
			valueJSON.put("target", targetJSON);			
			
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return valueJSON.toString();
	}

	/**
	 * Method returns only required value for creating a json for historical query.
	 * 
	 * @param item
	 * @return value
	 */
	public static String getHistoricalValue(Item item) {
		// The cast is unchecked, so a different item type throws ClassCastException.
		Rating rating = (Rating) item;	
		JSONObject valueJSON = new JSONObject();
		JSONObject targetJSON = new JSONObject();
		try {
			String domain = null;
			domain = rating.getDomain();
			String href = null;
			href = rating.getHref();
			// This exception is an IllegalArgumentException, so it passes the JSONException
			// handler unchanged.
			if (href == null) {
				throw new IllegalArgumentException(
						"Not all mandatory field are filled");
			}
			if (domain != null) {
				targetJSON.put("domain", domain);
			}
			// Only the lower bound applies here: 5.5 is written, while 0 or a negative value is
			// omitted.
			if (rating.getRating() > 0.0f) {
				valueJSON.put("rating", rating.getRating());
			}
			targetJSON.put("href", href);
			valueJSON.put("target", targetJSON);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return valueJSON.toString();
	}

	/**
	 * Method returns only required extension for creating a json for historical
	 * query.
	 * 
	 * @param item
	 * @return extension
	 */
	public static String getHistoricalExtension(Item item) {
        return null;
	}

	/**
	 * target is read before the rating is applied, so a record without a target leaves the item
	 * unchanged. Domain is set before href, so a missing href leaves the new domain in place.
	 */
	public static void fromHistorical(Item item,
			String jsonString) {
		if (!(item instanceof Rating)) {
			throw new IllegalArgumentException("Wrong type of item: "
					+ item.getClass().getSimpleName());
		}
		JSONObject jsonObject = null;
		JSONObject jsonObjectValue = null;
		JSONObject jsonObjectTarget = null;
		Rating item_ = (Rating) item;

		try {
			jsonObject = new JSONObject(jsonString);
			jsonObjectValue = jsonObject.getJSONObject("value");
			jsonObjectTarget = jsonObjectValue.getJSONObject("target");
			if (jsonObjectValue.has("rating")) {
				item_.setRating((float) jsonObjectValue.getDouble("rating"));
			}
			if (jsonObjectTarget.has("domain")) {
				item_.setDomain(jsonObjectTarget.getString("domain"));
			}
			item_.setHref(jsonObjectTarget.getString("href"));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
}
