/*
 * Converts ActivityRecognition items to and from a historical JSON form. getHistoricalExtension
 * writes the item serialized through ItemHelper's Gson path. fromHybridHistorical reads that
 * "extension" object back with Gson, then overrides the activity and timestamp from top-level
 * fields. The private constructor keeps the class from being instantiated from outside, so all use
 * is through the static methods.
 */
package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.google.gson.Gson;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.Item;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRecognitionHelper extends BaseHelper {
	private final static String TAG = ActivityRecognitionHelper.class
			.getName();

	/**
	 * Private constructor.
	 */
	private ActivityRecognitionHelper() {
	}

	/**
	 * Gets the historical value.
	 *
	 * @param item the item
	 * @return the historical value
	 */
	public static String getHistoricalValue(Item item) {
		// The same fixed JSON text is returned for every item; the argument is not read.
		return "{\"typeId\": \"13413243\"}";
	}

	/**
	 * Gets the historical extension.
	 *
	 * @param item the item
	 * @return the historical extension
	 */
	public static String getHistoricalExtension(Item item) {
		String extension = ItemHelper.getStateValueWithGSON(item);
		return extension;
	}

	public static Item fromHybridHistorical(String json) {
		ActivityRecognition activity = null;

		try {
			JSONObject root = new JSONObject(json);

			Gson gson = new Gson();
			// "extension" must be a JSON object, otherwise a JSONException leads to a null result.
			// Its fields fill the ActivityRecognition through Gson.
			activity = gson.fromJson(root
					.getJSONObject("extension").toString(), ActivityRecognition.class);

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			// A top-level "activity" string, when present, replaces the value set from the
			// extension; when absent, the extension's value stays.
			if (root.has("activity")) {
				activity.setActivity(root.getString("activity"));
			}
			// "clientCreatedTime" is required and is read as yyyy-MM-dd'T'HH:mm:ss in GMT, so the
			// stored epoch milliseconds do not depend on the device time zone. A missing key or
			// text that does not fit the pattern yields null.
			activity.setTimestamp(formatter.parse(
					root.getString("clientCreatedTime")).getTime());
		} catch (JSONException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Error deserializing Json value for item. ");
			sb.append(e);

			Log.e(TAG, sb.toString(), e);
			activity = null;
		} catch (ParseException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("Error deserializing Json value for item. ");
			sb.append(e);

			Log.e(TAG, sb.toString(), e);
			activity = null;
		}
		// After an error this returns null.
		return activity;
	}
}
