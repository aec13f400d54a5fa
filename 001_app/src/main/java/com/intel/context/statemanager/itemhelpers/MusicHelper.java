/*
 * Converts Music items between JSON text and item fields, using org.json for the state form and
 * Gson for historical records. fromJson and toJson share one layout: a type field fixed to music,
 * a required title, an optional author and an optional album nested in additionalProperties. For
 * historical queries, the value part is a constant string and the extension is the item serialized
 * by ItemHelper.getStateValueWithGSON. fromHybridHistorical goes the other way: it feeds the
 * record's extension object to Gson, then adds activity and timestamp from the outer record.
 */
package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.Music;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class MusicHelper extends BaseHelper {

    /**
     * Tag for the errors logged by fromHybridHistorical.
     */
    private final static String LOG_TAG = MusicHelper.class.getName();

    private MusicHelper() {
    }

    /**
     * Method is filling Music item based on json object.
     * 
     * @param item
     * @param json
     */
    @SuppressWarnings("deprecation")
    public static void fromJson(Item item, String json) {
        if (!(item instanceof Music)) {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
        Music music = (Music) item;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // The type is checked before the title is read, so JSON with no type, or with any
            // value other than music, is rejected even when a title is present.
            if (!jsonObject.getString("type").equals("music")) {
                throw new IllegalArgumentException("Type must be set to music in json object");
            }
            music.setTitle(jsonObject.getString("title"));
            if (jsonObject.has("author")) {
                music.setAuthor(jsonObject.getString("author"));
            }
            if (jsonObject.has("additionalProperties")) {
                JSONObject jsonObjectProperties = jsonObject.getJSONObject("additionalProperties");
                if (jsonObjectProperties != null) {
                    if (jsonObjectProperties.has("album")) {
                        music.setAlbum(jsonObjectProperties.getString("album"));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Method is creating json based on Music item.
     * 
     * @param item
     * @return Json
     */
    @SuppressWarnings("deprecation")
    public static String toJson(Item item) {
        if (!(item instanceof Music)) {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
        Music music = (Music) item;
        JSONObject jsonObject = new JSONObject();
        try {
            // Title is mandatory, as it is in fromJson. The type is written alongside it so the
            // output passes fromJson's type check.
            if (music.getTitle() != null) {
                jsonObject.put("title", music.getTitle());
                jsonObject.put("type", "music");
            } else {
                throw new IllegalArgumentException("Title is not initialized");
            }
            if (music.getAuthor() != null) {
                jsonObject.put("author", music.getAuthor());
            }
            JSONObject jsonExtension = null;
            // additionalProperties is added only when an album exists, so an item without an album
            // produces no empty object.
            if (music.getAlbum() != null) {
                jsonExtension = new JSONObject();
                jsonExtension.put("album", music.getAlbum());
            }
            if (jsonExtension != null) {
                jsonObject.put("additionalProperties", jsonExtension);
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
    public static String getHistoricalValue(Item item) {
        // The value part is a constant that does not depend on the item; all item data travels in
        // the extension.
        return "{\"typeId\": \"13413243\"}";
    }

    /**
     * Method returns only required extension for creating a json for historical query
     * 
     * @param item
     * @return extension
     */
    public static String getHistoricalExtension(Item item) {
        return ItemHelper.getStateValueWithGSON(item);
    }

    /**
     * Method is creating item based on hybrid-historical json object
     * 
     * @param jsonString
     * @return item
     */
    @SuppressWarnings("deprecation")
    public static Item fromHybridHistorical(String jsonString) {
        JSONObject jsonObject = null;
        Music item = null;
        try {
            jsonObject = new JSONObject(jsonString);
            JSONObject jsonObjectExtension = jsonObject.getJSONObject("extension");
            // Gson maps the keys of the extension object onto Music fields by name. Gson's own
            // parse exceptions are not caught here and reach the caller.
            item = new Gson().fromJson(jsonObjectExtension.toString(), Music.class);
            // Timestamps are parsed as GMT with the pattern yyyy-MM-dd'T'HH:mm:ss and US locale.
            // parse(String) stops after the seconds field, so trailing text such as a fraction or
            // a zone suffix is ignored.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            if (jsonObject.has("activity")) {
                item.setActivity(jsonObject.getString("activity"));
            }
            // clientCreatedTime is required. It is read after activity, so a failure here leaves
            // activity already set on the item.
            item.setTimestamp(dateFormat.parse(jsonObject.getString("clientCreatedTime")).getTime());
        } catch (JSONException e) {
            // Errors are logged rather than thrown. The method returns null if it failed before
            // Gson ran, or a partly filled item if it failed afterwards.
            Log.e(LOG_TAG, "Error deserializing Json value");
        } catch (ParseException e) {
            Log.e(LOG_TAG, "Error deserializing Json value");
        }
        return item;
    }

}
