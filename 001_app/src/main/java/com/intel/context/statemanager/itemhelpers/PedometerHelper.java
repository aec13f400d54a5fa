/*
 * Converts Pedometer items between JSON text and item fields. org.json handles the state layout:
 * currentSteps plus a partOfDay object holding step counts for six parts of the day. Gson rebuilds
 * items from historical records. fromJson requires currentSteps and sets each part only when its
 * key is present, while toJson always writes currentSteps and all six parts. Historical queries
 * send a constant value string and, as the extension, the item serialized by
 * ItemHelper.getStateValueWithGSON. fromHybridHistorical parses that extension back and then adds
 * activity and timestamp. Unlike the other helpers, this class does not extend BaseHelper.
 */
package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.Pedometer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PedometerHelper {

    /**
     * Tag for the errors logged by fromHybridHistorical.
     */
    private final static String LOG_TAG = PedometerHelper.class.getName();
    
    private PedometerHelper() {
    }

    /**
     * Method is filling Pedometer item based on json object.
     * 
     * @param item
     * @param json
     */
    @SuppressWarnings("deprecation")
    public static void fromJson(Item item, String json) {
        // The type check comes before the cast, so a wrong item type fails with its class name in
        // the message.
        if (!(item instanceof Pedometer)) {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
        Pedometer pedometer = (Pedometer) item;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // currentSteps is mandatory. getInt also accepts a numeric string or a decimal, which
            // it truncates; for example, 12.7 becomes 12.
            pedometer.setSteps(jsonObject.getInt("currentSteps"));
            // partOfDay is optional, and so is each key inside it. Parts the JSON does not name
            // keep the values the item already held.
            if (jsonObject.has("partOfDay")) {
                JSONObject jsonObjectPart = jsonObject.getJSONObject("partOfDay");
                if (jsonObjectPart.has("midnight")) {
                    pedometer.setMidnightSteps(jsonObjectPart.getInt("midnight"));
                }
                if (jsonObjectPart.has("night")) {
                    pedometer.setNightSteps(jsonObjectPart.getInt("night"));
                }

                if (jsonObjectPart.has("morning")) {
                    pedometer.setMorningSteps(jsonObjectPart.getInt("morning"));
                }
                if (jsonObjectPart.has("noon")) {
                    pedometer.setNoonSteps(jsonObjectPart.getInt("noon"));
                }

                if (jsonObjectPart.has("afternoon")) {
                    pedometer.setAfternoonSteps(jsonObjectPart.getInt("afternoon"));
                }
                if (jsonObjectPart.has("evening")) {
                    pedometer.setEveningSteps(jsonObjectPart.getInt("evening"));
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Method is creating json based on Pedometer item.
     * 
     * @param item
     * @return Json
     */
    @SuppressWarnings("deprecation")
    public static String toJson(Item item) {
        if (!(item instanceof Pedometer)) {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
        Pedometer pedometer = (Pedometer) item;
        JSONObject settingsJSON = new JSONObject();
        JSONObject partOfDayJSON = new JSONObject();
        try {
        	// Every count is written without a condition, so passing the output back through
        	// fromJson sets all six parts.
        	settingsJSON.put("currentSteps", pedometer.getSteps());
        	partOfDayJSON.put("midnight", pedometer.getMidnightSteps());
        	partOfDayJSON.put("night", pedometer.getNightSteps());
        	partOfDayJSON.put("morning", pedometer.getMorningSteps());
        	partOfDayJSON.put("noon", pedometer.getNoonSteps());
        	partOfDayJSON.put("afternoon", pedometer.getAfternoonSteps());
        	partOfDayJSON.put("evening", pedometer.getEveningSteps());
        	settingsJSON.put("partOfDay", partOfDayJSON);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return settingsJSON.toString();
    }

    /**
     * Method returns only required value for creating a json for historical query.
     * 
     * @param item
     * @return value
     */
    public static String getHistoricalValue(Item item) {
        // The value part is a constant that does not depend on the item; the step data travels
        // only in the extension.
        return "{\"typeId\": \"13413243\"}";
    }

    /**
     * Method returns only required extension for creating a json for historical query.
     * 
     * @param item
     * @return extension
     */
    public static String getHistoricalExtension(Item item) {
        return ItemHelper.getStateValueWithGSON(item);
    }
    
    /**
     * Method is creating item based on hybrid-historical json object.
     * 
     * @param jsonString
     * @return item
     */
    @SuppressWarnings("deprecation")
    public static Item fromHybridHistorical(String jsonString) {
        JSONObject jsonObject = null;
        Pedometer item = null;
        try {
            jsonObject = new JSONObject(jsonString);         
            JSONObject jsonObjectExtension = jsonObject.getJSONObject("extension");
            // Gson fills the Pedometer fields by matching key names in the extension object. JSON
            // syntax errors raised by Gson are not among the exceptions caught below.
            item = new Gson().fromJson(jsonObjectExtension.toString(),
                    Pedometer.class);
            // The pattern has no zone field, so clientCreatedTime is read as GMT wall-clock time
            // to seconds precision and converted to epoch milliseconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            if (jsonObject.has("activity")) {
            	item.setActivity(jsonObject.getString("activity"));
            }
            // The timestamp is parsed last. If it is missing or malformed, the item returned
            // already carries the Gson fields and any activity.
            item.setTimestamp(dateFormat.parse(jsonObject.getString("clientCreatedTime")).getTime());
        } catch (JSONException e) {
            // Failures are only logged: the caller receives null when the record could not be
            // parsed, or a partly filled item otherwise.
            Log.e(LOG_TAG, "Error deserializing Json value");
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Error deserializing Json value");
        }
        return item;
    }
}
