/*
 * Converts LocationVisit items to and from JSON text with org.json, for both the plain state form
 * and the value part of a historical record. fromJson and toJson share one layout: a required
 * poiRef object with href and an optional domain, an optional geoLoc object with latitude,
 * longitude and an optional accuracy, and an optional comment. getHistoricalValue writes the same
 * layout without accuracy and with every part optional. fromHistorical reads that layout back from
 * under a top-level value key. Every parse or build failure reaches the caller as
 * IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.LocationVisit;
import com.intel.context.item.historical.common.Point;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationVisitHelper extends BaseHelper {

    /**
     * The private constructor blocks instantiation, so the helper is used only through its static
     * methods.
     */
    private LocationVisitHelper() {
    }

    /**
     * Method is filling LocationVisit item based on json object.
     * 
     * @param item
     * @param json
     */
    @SuppressWarnings("deprecation")
    public static void fromJson(Item item, String json) {
        // The type check runs before the cast, so a wrong item type fails with its class name in
        // the message. A null item makes getClass throw NullPointerException instead.
        if (!(item instanceof LocationVisit)) {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
        LocationVisit locationVisit = (LocationVisit) item;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // getJSONObject and getString throw when a key is missing, so poiRef and its href are
            // mandatory. Domain, geoLoc and comment are set only when present, and fields absent
            // from the JSON keep the values the item already held.
            JSONObject jsonObjectPoi = jsonObject.getJSONObject("poiRef");
            locationVisit.setPOIHref(jsonObjectPoi.getString("href"));

            if (jsonObjectPoi.has("domain")) {
                locationVisit.setPOIDomain(jsonObjectPoi.getString("domain"));
            }
            
            if (jsonObject.has("geoLoc")) {          
                JSONObject jsonObjectGeoLoc = jsonObject.getJSONObject("geoLoc");           
                // Once geoLoc is present, both latitude and longitude are required. If either is
                // missing, the method aborts after poiRef has already been written into the item.
                Point point = new Point(jsonObjectGeoLoc.getDouble("latitude"), jsonObjectGeoLoc.getDouble("longitude"));
                if (jsonObjectGeoLoc.has("accuracy")) {
                    locationVisit.setAccuracy(jsonObjectGeoLoc.getDouble("accuracy"));
                }
                locationVisit.setGeoLoc(point);
            }

            if (jsonObject.has("comment")) {
                locationVisit.setComment(jsonObject.getString("comment"));
            }
        } catch (JSONException e) {
            // Only the message of the JSONException is carried over; its cause is not attached.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Method is creating json based on LocationVisit item.
     * 
     * @param item
     * @return Json
     */
    @SuppressWarnings("deprecation")
    public static String toJson(Item item) {
        if (!(item instanceof LocationVisit)) {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
        LocationVisit item_ = (LocationVisit) item;
        JSONObject jsonObject = new JSONObject();
        try {
            // The method throws before building anything when href is null, which matches
            // fromJson's rule that href is required.
            if (item_.getPOIHref() != null) {
                JSONObject jsonObjectGeoloc = new JSONObject();

                if (item_.getGeoLoc() != null) {
                	jsonObjectGeoloc.put("latitude", item_.getGeoLoc().getLat());
                	jsonObjectGeoloc.put("longitude", item_.getGeoLoc().getLon());
                    // Accuracy is written only when it is non-negative, so a negative value means
                    // not set. For example, -1 omits the key, while 0 writes accuracy 0.
                    if (item_.getAccuracy() >= 0)
                    	jsonObjectGeoloc.put("accuracy", item_.getAccuracy());
                    jsonObject.put("geoLoc", jsonObjectGeoloc);
                }
                JSONObject jsonObjectPoiRef = new JSONObject();
                jsonObjectPoiRef.put("href", item_.getPOIHref());
                if (item_.getPOIDomain() != null) {
                	jsonObjectPoiRef.put("domain", item_.getPOIDomain());
                }
                jsonObject.put("poiRef", jsonObjectPoiRef);
                if (item_.getComment() != null) {
                	jsonObject.put("comment", item_.getComment());
                }
            } else {
                throw new IllegalArgumentException("POIRef attribute is not initialized");
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Method returns only required value for creating a json for historical query
     * 
     * @param item
     * @return value
     */
    @SuppressWarnings("deprecation")
    public static String getHistoricalValue(Item item) {
        // The cast is unchecked, so another item type throws ClassCastException rather than
        // IllegalArgumentException. No field is mandatory here, so an empty item yields {}.
        LocationVisit item_ = (LocationVisit) item;
        JSONObject value = new JSONObject();
        JSONObject geoLoc = new JSONObject();
        JSONObject poiRef = new JSONObject();
        try {
            if (item_.getComment() != null) {
                value.put("comment", item_.getComment());
            }
            Point point = item_.getGeoLoc();
            // A point whose latitude or longitude is exactly 0 is treated as absent. For example,
            // (0, 12.5) writes no geoLoc, while (48.1, 12.5) writes one.
            if (point != null && point.getLat() != 0 && point.getLon() != 0) {
                geoLoc.put("latitude", point.getLat());
                geoLoc.put("longitude", point.getLon());
                value.put("geoLoc", geoLoc);
            }
            // poiRef is written when either href or domain exists, so here it may hold only a
            // domain.
            if (item_.getPOIHref() != null || item_.getPOIDomain()!= null) {
            	if (item_.getPOIHref() != null) {
                poiRef.put("href", item_.getPOIHref());
            }
            	if (item_.getPOIDomain() != null) {
                poiRef.put("domain", item_.getPOIDomain());
            }
                value.put("poiRef", poiRef);
            } 
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return value.toString();
    }

    /**
     * Method returns only required extension for creating a json for historical query
     * 
     * @param item
     * @return extension
     */
    public static String getHistoricalExtension(Item item) {      
        // Returns null: this item type puts nothing into the historical extension.
        return null;
    }

    /**
     * The parameter is parsed as a whole record whose fields sit under a top-level value object,
     * in the layout that getHistoricalValue writes.
     */
    @SuppressWarnings("deprecation")
    public static void fromHistorical(Item item, String extension) {
        if (!(item instanceof LocationVisit)) {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
        JSONObject jsonObject = null;
        JSONObject jsonObjectValue = null;
        LocationVisit locationVisit = (LocationVisit) item;
        try {
            jsonObject = new JSONObject(extension);
            jsonObjectValue = jsonObject.getJSONObject("value");
            
            if (jsonObjectValue.has("geoLoc")) {
                JSONObject jsonObjectGeoloc = jsonObjectValue.getJSONObject("geoLoc");
                locationVisit.setGeoLoc(new Point(jsonObjectGeoloc.getDouble("latitude"), jsonObjectGeoloc
                        .getDouble("longitude")));           
            }
            
            // Once poiRef is present, href must be inside it or a JSONException follows. Domain is
            // set before href is read, so the domain stays in the item if that read fails.
            if (jsonObjectValue.has("poiRef")) {
                JSONObject jsonObjectPoi = jsonObjectValue.getJSONObject("poiRef");
                if (jsonObjectPoi.has("domain")) {
                    locationVisit.setPOIDomain(jsonObjectPoi.getString("domain"));
                }
                locationVisit.setPOIHref((jsonObjectPoi.getString("href")));
            }

            if (jsonObjectValue.has("comment")) {
                locationVisit.setComment(jsonObjectValue.getString("comment"));
            }

        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

}
