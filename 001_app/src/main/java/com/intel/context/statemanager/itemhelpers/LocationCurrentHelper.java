/*
 * Converts LocationCurrent items to and from the JSON that ItemHelper reaches by reflection. The
 * value object {longitude, latitude, accuracy} is used for both state and history, and history
 * adds an optional {"activity": ...} extension. Each method that casts rejects other item types,
 * and JSON errors are rethrown as IllegalArgumentException. ItemHelper receives these exceptions
 * wrapped in InvocationTargetException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.LocationCurrent;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationCurrentHelper extends BaseHelper {

    private LocationCurrentHelper() {
    }

    /**
     * All three keys must be present, but each may be an explicit JSON null, which leaves that
     * coordinate unset on the new Location and keeps the item's previous accuracy.
     */
    public static void fromJson(Item item, String jsonState) {
        if (!(item instanceof LocationCurrent)) {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }

        LocationCurrent location = (LocationCurrent) item;
        try {
            JSONObject obj = new JSONObject(jsonState);
            android.location.Location androidLocation = new android.location.Location("stored");
            if (!obj.has("latitude")) {
                throw new IllegalArgumentException("Latitude does not  exist in the json object");
            }
            if (!obj.isNull("latitude")) {
                androidLocation.setLatitude(obj.getDouble("latitude"));
            }
            if (!obj.has("longitude")) {
                throw new IllegalArgumentException("Longitude does not exist in the json object");
            }
            if (!obj.isNull("longitude")) {
                androidLocation.setLongitude(obj.getDouble("longitude"));
            }
            // The location is replaced before the accuracy key is checked, so a record with no
            // accuracy still overwrites the location before throwing.
            location.setLocation(androidLocation);
            if (!obj.has("accuracy")) {
                throw new IllegalArgumentException("Accuracy does not exist in the json object");
            }
            if (!obj.isNull("accuracy")) {
                location.setAccuracy(obj.getDouble("accuracy"));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Requires a non-null location and an accuracy of at least zero; for example, an accuracy of
     * -1.0 throws, while 0.0 is accepted.
     */
    public static String toJson(Item item) {
        if (!(item instanceof LocationCurrent)) {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }

        LocationCurrent location = (LocationCurrent) item;
        JSONObject jsonLocation = new JSONObject();
        try {
            if ((location.getLocation() == null) || (location.getAccuracy() < 0.0D)) {
                throw new IllegalArgumentException("Not all mandatory attributes have been filled.");
            }
            jsonLocation.put("longitude", location.getLocation().getLongitude());
            jsonLocation.put("latitude", location.getLocation().getLatitude());
            jsonLocation.put("accuracy", location.getAccuracy());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }

        return jsonLocation.toString();
    }

    public static String getHistoricalValue(Item location) {
        // value is a location in json format
        return toJson(location);
    }

    /**
     * JSONObject.quote escapes the text, so an activity of walking gives {"activity": "walking"}.
     * A null activity gives null, so toHistorical omits the extension.
     */
    public static String getHistoricalExtension(Item location) {
        // The extension contains the activity attribute
        String result;

        if (location.getActivity() == null) {
            result = null;
        } else {
            result = "{\"activity\": " + JSONObject.quote(location.getActivity()) + "}";
        }

        return result;
    }

    /**
     * Reads "value" from the full historical record. Unlike fromJson, getDouble throws on a
     * missing or null coordinate. The timestamp is not set here, because ItemHelper.fromHistorical
     * sets it from clientCreatedTime afterwards.
     */
    public static void fromHistorical(Item item, String historical) {
        if (!(item instanceof LocationCurrent)) {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }

        LocationCurrent location = (LocationCurrent) item;
        JSONObject json;
        try {
            json = new JSONObject(historical);
            JSONObject jsonValue = json.getJSONObject("value");
            android.location.Location androidLocation = new android.location.Location("historical");
            androidLocation.setLatitude(jsonValue.getDouble("latitude"));
            androidLocation.setLongitude(jsonValue.getDouble("longitude"));
            location.setLocation(androidLocation);
            location.setAccuracy(jsonValue.getDouble("accuracy"));

            // The extension is optional, but if present it must hold a string "activity", or
            // getString throws.
            if (json.has("extension")) {
                JSONObject jsonExtension = json.getJSONObject("extension");
                location.setActivity(jsonExtension.getString("activity"));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

}
