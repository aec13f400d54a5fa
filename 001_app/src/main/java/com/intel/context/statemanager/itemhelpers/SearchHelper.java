/*
 * Converts a Search item to and from JSON. getHistoricalValue writes the mandatory location as a
 * lat/lon object plus any optional fields that are not null, and toJson returns that same string.
 * fromJson wraps a raw payload under a "value" key and passes it to fromHistorical, which reads
 * the location and optional fields back into the item. JSON errors in either direction are
 * rethrown as IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.historical.Search;
import com.intel.context.item.historical.common.Point;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Search item helper class which based on BaseHelper contains specific implementation of Search helpers
 */
public final class SearchHelper extends BaseHelper {

    /**
     * Only the static methods are used, so no instances are created.
     */
    private SearchHelper() {
    }

    /**
     * @see BaseHelper#fromJson(Item, String)
     */
    public static void fromJson(Item item, String payload) {

        // Wrapping turns a payload such as {"location":{...}} into {"value":{"location":{...}}},
        // the shape fromHistorical reads. The payload must therefore be JSON object text, or
        // getJSONObject("value") fails.
        fromHistorical(item, "{\"value\":"+payload+"}");
    }

    /**
     * @see BaseHelper#toJson(Item)
     */
    public static String toJson(Item item) {

        return getHistoricalValue(item);
    }

    /**
     * @see BaseHelper#getHistoricalValue(Item)
     */
    public static String getHistoricalValue(Item item) {

        // The cast throws ClassCastException for a non-Search item; unlike fromHistorical, there
        // is no explicit type check here.
        Search search = (Search)item;
        JSONObject jsonObject = new JSONObject();
        JSONObject location = new JSONObject();
        try {
            Point searchLocation = search.getLocation();
            // A coordinate of exactly 0 counts as missing, so a point such as lat 0.0, lon 12.5 is
            // rejected along with a null location.
            if (searchLocation == null || searchLocation.getLat() == 0 || searchLocation.getLon() == 0) {
                throw new IllegalArgumentException("Not all mandatory attributes has been filled.");
            } else {
                location.put("lat", searchLocation.getLat());
                location.put("lon", searchLocation.getLon());
                jsonObject.put("location", location);
            }
            if(search.getName() != null) {
                jsonObject.put("name", search.getName());
            }
            if(search.getSourceDomain() != null) {
                jsonObject.put("source_domain", search.getSourceDomain());
            }
            if(search.getValue() != null) {
                jsonObject.put("value",search.getValue());
            }
            if(search.getType() != null) {
                jsonObject.put("type",search.getType());
            }
            // Only this direction handles datetime; fromHistorical does not read it back.
            if(search.getDateTime() != null) {
                jsonObject.put("datetime",search.getDateTime());
            }
        } catch(JSONException e) {
            // The checked JSONException becomes an unchecked one, so callers need no throws
            // clause.
            throw new IllegalArgumentException(e.getMessage());
        }

        return jsonObject.toString();
    }

    /**
     * @see BaseHelper#getHistoricalExtension(Item)
     */
    public static String getHistoricalExtension(Item item) {

        // Search items contribute no extension data, so callers get null.
        return null;
    }

    /**
     * @see BaseHelper#fromHistorical(Item, String)
     */
    public static void fromHistorical(Item item, String historicalData) {

        if(!(item instanceof Search)) {
            throw new IllegalArgumentException("Wrong type of item: " +item.getClass().getSimpleName());
        }
        Search search = (Search)item;
        try {
            JSONObject optionsObject = new JSONObject(historicalData);
            // "value" must be an object holding "location" with numeric lat and lon; if any of
            // these is missing, getJSONObject or getDouble throws JSONException, which is rethrown
            // below.
            JSONObject jsonSearch = optionsObject.getJSONObject("value");
            JSONObject jsonSearchLocation = jsonSearch.getJSONObject("location");
            Point searchLocation = new Point(jsonSearchLocation.getDouble("lat"), jsonSearchLocation.getDouble("lon"));
            search.setLocation(searchLocation);

            if(jsonSearch.has("name")) {
                search.setName(jsonSearch.getString("name"));
            }
            if(jsonSearch.has("source_domain")) {
                search.setSourceDomain(jsonSearch.getString("source_domain"));
            }
            // This inner "value" is a field of the search itself, separate from the outer "value"
            // wrapper read above.
            if(jsonSearch.has("value")) {
                search.setValue(jsonSearch.getString("value"));
            }
            if(jsonSearch.has("type")) {
                search.setType(jsonSearch.getString("type"));
            }
        } catch(JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
