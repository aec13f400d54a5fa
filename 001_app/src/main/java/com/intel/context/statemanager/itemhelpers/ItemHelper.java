/*
 * Converts context items to and from JSON strings in two shapes: a state envelope {type, activity,
 * dateTime, value} and a historical record {contextType, extension, clientCreatedTime, value}. For
 * state, items whose type is a Gson type or a built-in identifier are dumped and restored with
 * Gson. Other items go to a per-class helper in this package, found by the name
 * "<ItemSimpleName>Helper" and called through its static methods by reflection. Historical
 * conversion always goes through such a helper. Most failures are logged and reported as a null
 * result rather than thrown.
 */
package com.intel.context.statemanager.itemhelpers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.intel.aware.awareservice.client.ClientLogUtils;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItemHelper {
	private static final String TAG = ItemHelper.class.getName();

	private ItemHelper() {
	}

	/**
	 * Returns only the item's value JSON, without the envelope, or null for a null item. The
	 * branch test is the same one serialize uses, so this string matches the "value" member that
	 * serialize would write for the same item.
	 */
	public static String getStateValue(Item item) {
		String value = null;
		if (item != null) {
			if (ClientLogUtils.isGsonType(item.getContextType()) || isBuiltInType(item.getContextType())) {
				// use Gson to serialize.
				value = getStateValueWithGSON(item);
			} else {
				// use helper to obtain the serialized value.
				value = toJson(item);
			}
		}
		return value;
	}

	/**
	 * Gson writes the item's Java field names as keys, so the removed keys are fields. For
	 * example, a dump {"mId":..,"mTimestamp":..,"mActivity":..,"x":1} becomes {"x":1}, leaving
	 * only the type-specific fields. Returns null if the Gson output cannot be reparsed as a
	 * JSONObject.
	 */
	public static String getStateValueWithGSON(Item item) {
		String json = null;
		Gson gson = new Gson();
		JSONObject value = null;

		try {
			// remove id, timestamp and activity.
			json = gson.toJson(item);
			value = new JSONObject(json);
			value.remove("mId");
			value.remove("mTimestamp");
			value.remove("mActivity");
			json = value.toString();
		} catch (JSONException e) {
			return null;
		}

		return json;
	}

	/**
	 * Calls the helper's public static getHistoricalValue(Item). An exception thrown inside the
	 * helper arrives here wrapped in InvocationTargetException and, like a missing class or
	 * method, yields null.
	 */
	public static String getHistoricalValue(Item item) {
		if ((item != null)) {
			String helperClassName = getHelperClassName(item);

			try {
				Class<?> helperClass = Class.forName(helperClassName);
				// getMethod finds only public methods whose parameter is declared exactly as Item,
				// and invoke with a null target requires the method to be static.
				Method method = helperClass.getMethod("getHistoricalValue", Item.class);
				return (String) method.invoke(null, item);

			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Error serializing item");
			} catch (IllegalAccessException e) {
				Log.e(TAG, "Error serializing item");
			} catch (InvocationTargetException e) {
				Log.e(TAG, "Error serializing item");
			} catch (SecurityException e) {
				Log.e(TAG, "Error serializing item");
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "Error serializing item");
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "Error serializing item");
			}
		}

		return null;
	}

	/**
	 * Same reflective pattern as getHistoricalValue. A null result can mean a failure, or that the
	 * helper has no extension for this item, as LocationCurrentHelper does when there is no
	 * activity.
	 */
	public static String getHistoricalExtension(Item item) {
		if ((item != null)) {
			String helperClassName = getHelperClassName(item);

			try {
				Class<?> helperClass = Class.forName(helperClassName);
				Method method = helperClass.getMethod("getHistoricalExtension", Item.class);
				return (String) method.invoke(null, item);

			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Error serializing item");
			} catch (IllegalAccessException e) {
				Log.e(TAG, "Error serializing item");
			} catch (InvocationTargetException e) {
				Log.e(TAG, "Error serializing item");
			} catch (SecurityException e) {
				Log.e(TAG, "Error serializing item");
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "Error serializing item");
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "Error serializing item");
			}
		}

		return null;
	}


	/**
	 * Builds the state envelope; returns null for a null item or on any caught failure. For
	 * helper-backed types, a null from toJson makes the JSONObject construction on the value fail,
	 * and one of the catches below turns that into a null result.
	 */
	public static String serialize(Item item) {
		String serializedItem = null;
		if (item != null) {
			if (ClientLogUtils.isGsonType(item.getContextType()) || isBuiltInType(item.getContextType())) {
				serializedItem = serializeGson(item);
			} else {

				JSONObject json = new JSONObject();
				try {
					// deSerialize maps this string back to a ContextType with
					// ContextType.getValueOf, so the two must stay in step.
					json.put("type", item.getContextType().toString());
					if (item.getActivity() != null) {
						json.put("activity", item.getActivity());
					}
					// deSerialize and deserializeEnvelope parse this back with the pattern
					// yyyy-MM-dd'T'HH:mm:ss in GMT, so formatDateTime has to produce text in that
					// form.
					json.put("dateTime", ClientLogUtils.formatDateTime(item.getTimestamp()));
					json.put("value", new JSONObject(toJson(item)));
					serializedItem = json.toString();
				} catch (JSONException e) {
					Log.e(TAG, "Error serializing item");
				} catch (UnsupportedOperationException e) {
					Log.e(TAG, "Error serializing item");
				} catch (NullPointerException e) {
					Log.e(TAG, "Error serializing item");
				}
			}
		}
		return serializedItem;
	}

	/**
	 * Gson variant of the envelope: the id, timestamp and activity fields are removed from the
	 * value, and the timestamp and activity are written as envelope members instead. Returns null
	 * on JSONException.
	 */
	private static String serializeGson(Item item) {
		Gson gson = new Gson();
		JSONObject value = null;
		JSONObject json = new JSONObject();

		try {
			// remove activity, timestamp and id.
			String gsonString = gson.toJson(item);
			value = new JSONObject(gsonString);

			value.remove("mActivity");
			value.remove("mTimestamp");
			value.remove("mId");

			json.put("type", item.getContextType().toString());

			json.put("dateTime", ClientLogUtils.formatDateTime(item.getTimestamp()));

			if (item.getActivity() != null) {
				json.put("activity", item.getActivity());
			}
			json.put("value", value);

		} catch (JSONException e) {
			Log.e(TAG, "Error serializing item");
			return null;
		}
		return json.toString();
	}

	/**
	 * Inverse of serialize, dispatching on the envelope's "type". A type that is neither a Gson
	 * type nor built-in is instantiated through ContextType and filled by its helper's fromJson;
	 * otherwise deserializeEnvelope rebuilds the item with Gson. Null input, or any of the caught
	 * failures, yields null.
	 */
	public static Item deSerialize(String serializedItem) {
		Item stateItem = null;
		if (serializedItem != null) {
			if (!ClientLogUtils.hasGsonJsonType(serializedItem) && !hasBuiltInJsonType(serializedItem)) {

				// A fresh formatter for each call means no SimpleDateFormat instance is shared
				// between threads.
				SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
						Locale.US);

				// GMT makes the dateTime text read as UTC; for example, "1970-01-01T00:00:10"
				// parses to 10000 ms.
				dateFormater.setTimeZone(TimeZone.getTimeZone("GMT"));

				JSONObject json = null;
				try {
					json = new JSONObject(serializedItem);
					ContextType type = ContextType.getValueOf(json.getString("type"));

					stateItem = type.getInstance();
					if (json.has("activity")) {
						stateItem.setActivity(json.getString("activity"));
					}

					JSONObject value = json.getJSONObject("value");
					// fromJson logs its own reflection failures instead of throwing, so a helper
					// that rejects the value still leaves a non-null item here.
					fromJson(stateItem, value.toString());

					// The timestamp is set after fromJson, so the envelope's dateTime overrides
					// anything the helper set.
					Date d = dateFormater.parse(json.getString("dateTime"));
					stateItem.setTimestamp(d.getTime());

				} catch (JSONException e) {
					Log.e(TAG, "Error de-serializing item");
					stateItem = null;
				} catch (IllegalAccessException e) {
					Log.e(TAG, "Error de-serializing item");
					stateItem = null;

				} catch (InstantiationException e) {
					Log.e(TAG, "Error de-serializing item");
					stateItem = null;

				} catch (ParseException e) {
					Log.e(TAG, "Error de-serializing item");
					stateItem = null;

				} catch (NullPointerException e) {
					Log.e(TAG, "Error de-serializing item");
					stateItem = null;

				} catch (UnsupportedOperationException e) {
					Log.e(TAG, "Error de-serializing item");
					stateItem = null;
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Error de-serializing item");
					stateItem = null;
				} catch (SecurityException e) {
					Log.e(TAG, "Error de-serializing item");
					stateItem = null;
				} catch (InvocationTargetException e) {
					Log.e(TAG, "Error de-serializing item");
					stateItem = null;
				} catch (NoSuchMethodException e) {
					Log.e(TAG, "Error de-serializing item");
					stateItem = null;
				} catch (JsonSyntaxException e) {
					Log.e(TAG, "Error de-serializing item");
					stateItem = null;
				}
			} else {
				stateItem = deserializeEnvelope(serializedItem);
			}
		}

		return stateItem;
	}

	// It assumes that serializedItem is in the format:
	// {type: contextId, activity: activityDetail, dateTime: date, value: {value}}
	private static Item deserializeEnvelope(String serializedItem) {

		// item is not reset in the catches, so a failure after Gson has built the item, such as an
		// unparsable dateTime, returns that item without its timestamp. A failure before that
		// point returns null.
		Item item = null;
		try {
			JSONObject json = new JSONObject(serializedItem);
			String contextId = json.getString("type");

			Gson gson = new Gson();
			String gsonValue = json.getJSONObject("value").toString();

			// The class comes from the ContextType registered for the identifier. Activity and
			// timestamp were stripped at serialization and are restored from the envelope below.
			item = (Item) gson.fromJson(gsonValue, ContextType.getValueOf(contextId).getItemClass());
			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
					Locale.US);

			dateFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
			if (json.has("activity")) {
				item.setActivity(json.getString("activity"));
			}

			Date d = dateFormater.parse(json.getString("dateTime"));
			item.setTimestamp(d.getTime());
		} catch (JSONException e) {
			Log.e(TAG, "Error deserializing Json value for item");
		} catch (Exception e) {
			Log.e(TAG, "Error deserializing Json value for item");
		}
		return item;
	}

	/**
	 * Builds {contextType, extension?, clientCreatedTime, value} for any item type, always through
	 * its helper. The value is mandatory: a null historical value logs an error and leaves the
	 * result null.
	 */
	public static String toHistorical(Item item) {
		String historical = null;
		if (item != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("contextType", item.getContextType().toString());

				String extension = getHistoricalExtension(item);
				if (extension != null) {
					// The extension must be JSON object text; anything else throws JSONException,
					// and the whole result becomes null.
					json.put("extension", new JSONObject(extension));
				}
				json.put("clientCreatedTime", ClientLogUtils.formatDateTime(item.getTimestamp()));
				String hitorical = getHistoricalValue(item);
				if (hitorical != null) {
					json.put("value", new JSONObject(hitorical));
					historical = json.toString();
				} else {
					Log.e(TAG, "Error serializing item: item has null historical value");
				}
			} catch (JSONException e) {
				Log.e(TAG, "Error serializing item");
			} catch (UnsupportedOperationException e) {
				Log.e(TAG, "Error serializing item");
			}
		}
		return historical;
	}

	/**
	 * Hybrid types are built whole by their helper's fromHybridHistorical; other types are
	 * instantiated and then filled by the helper's fromHistorical. clientCreatedTime, parsed as
	 * GMT, then sets the timestamp.
	 */
	public static Item fromHistorical(String historical) {
		Item item = null;

		if (historical != null) {

			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
					Locale.US);

			dateFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
			JSONObject json = null;
			try {
				json = new JSONObject(historical);
				String contextType = json.getString("contextType");
				ContextType type = ContextType.getValueOf(contextType);

				// If createHybridHistoricalItem returns null, the setTimestamp call below throws
				// NullPointerException, which is caught and gives a null result.
				if (isHybridType(contextType)) {
					item = createHybridHistoricalItem(type, historical);
				} else {
					item = type.getInstance();
					fromHistorical(item, historical);
				}
				Date d = dateFormater.parse(json.getString("clientCreatedTime"));
				item.setTimestamp(d.getTime());

			} catch (JSONException e) {
				Log.e(TAG, "Error de-serializing item");
				item = null;
			} catch (IllegalAccessException e) {
				Log.e(TAG, "Error de-serializing item");
				item = null;
			} catch (InstantiationException e) {
				Log.e(TAG, "Error de-serializing item");
				item = null;
			} catch (NullPointerException e) {
				Log.e(TAG, "Error de-serializing item");
				item = null;
			} catch (UnsupportedOperationException e) {
				Log.e(TAG, "Error de-serializing item");
				item = null;
			} catch (ParseException e) {
				Log.e(TAG, "Error de-serializing item");
				item = null;
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Error de-serializing item");
				item = null;
			} catch (SecurityException e) {
				Log.e(TAG, "Error de-serializing item");
				item = null;
			} catch (InvocationTargetException e) {
				Log.e(TAG, "Error de-serializing item");
				item = null;
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "Error de-serializing item");
				item = null;
			}
		}

		return item;
	}

	/**
	 * Uses the runtime class. For example, an item of class LocationCurrent maps to
	 * com.intel.context.statemanager.itemhelpers.LocationCurrentHelper.
	 */
	private static String getHelperClassName(Item item) {
		String packageName = ItemHelper.class.getPackage().getName();
		String simpleClassName = item.getClass().getSimpleName() + "Helper";
		String helperClassName = packageName + "." + simpleClassName;
		return helperClassName;
	}

	/**
	 * Calls the helper's static fromJson(Item, String), which fills the item in place. Errors are
	 * only logged, so callers cannot tell a failure from success.
	 */
	private static void fromJson(Item item, String jsonState) {
		String helperClassName = getHelperClassName(item);
		try {
			Class<?> helperClass = Class.forName(helperClassName);
			Method method = helperClass.getMethod("fromJson", Item.class, String.class);
			method.invoke(null, item, jsonState);

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (InvocationTargetException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (SecurityException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error de-serializing item");
		}
	}

	/**
	 * Returns the helper's value JSON, or null for a null item or any reflective failure.
	 */
	private static String toJson(Item item) {
		if ((item != null)) {
			String helperClassName = getHelperClassName(item);

			try {
				Class<?> helperClass = Class.forName(helperClassName);
				Method method = helperClass.getMethod("toJson", Item.class);
				return (String) method.invoke(null, item);

			} catch (IllegalArgumentException e) {
				Log.e(TAG, "Error serializing item");
			} catch (IllegalAccessException e) {
				Log.e(TAG, "Error serializing item");
			} catch (InvocationTargetException e) {
				Log.e(TAG, "Error serializing item");
			} catch (SecurityException e) {
				Log.e(TAG, "Error serializing item");
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "Error serializing item");
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "Error serializing item");
			}
		}

		return null;
	}

	/**
	 * The helper receives the whole historical record, not just "value", and extracts "value" and
	 * "extension" itself.
	 */
	private static void fromHistorical(Item item, String historical) {
		String helperClassName = getHelperClassName(item);

		try {
			Class<?> helperClass = Class.forName(helperClassName);
			Method method = helperClass.getMethod("fromHistorical", Item.class, String.class);
			method.invoke(null, item, historical);

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (InvocationTargetException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (SecurityException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error de-serializing item");
		}
	}

	/**
	 * The helper name comes from the type's item class because no item instance exists yet. The
	 * helper's static fromHybridHistorical(String) returns the finished item; null on failure.
	 */
	private static Item createHybridHistoricalItem(ContextType type, String historical) {
		String packageName = ItemHelper.class.getPackage().getName();
		String simpleClassName = type.getItemClass().getSimpleName() + "Helper";
		String helperClassName = packageName + "." + simpleClassName;

		try {
			Class<?> helperClass = Class.forName(helperClassName);
			Method method = helperClass.getMethod("fromHybridHistorical", String.class);
			return (Item) method.invoke(null, historical);

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (InvocationTargetException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (SecurityException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "Error de-serializing item");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error de-serializing item");
		}

		return null;
	}

	/**
	 * An identifier found in either array counts as built-in. A null identifier returns false,
	 * because equals(null) is false for every entry. The arrays are rebuilt on each call.
	 */
	private static boolean isBuiltInType(String identifier) {
		String[] builtInTypes = { ContextType.BATTERY.getIdentifier(),
				ContextType.BEACONS.getIdentifier(), ContextType.CALENDAR.getIdentifier(),
				ContextType.DATE.getIdentifier(), ContextType.GEOGRAPHIC.getIdentifier(),
				ContextType.NEARBY_RESTAURANTS.getIdentifier(),
				ContextType.PLACE.getIdentifier(), ContextType.TIMEZONE.getIdentifier(),
				ContextType.WEATHER.getIdentifier(), ContextType.TRAFFIC.getIdentifier() };

		String[] builtInTypes2 = { ContextType.ACTIVITY_RECOGNITION.getIdentifier(),
				ContextType.INSTALLED_APPS.getIdentifier(), ContextType.APPS.getIdentifier(),
				ContextType.AUDIO.getIdentifier(), ContextType.CALL.getIdentifier(),
				ContextType.CONTACTS.getIdentifier(),
				ContextType.DEVICE_INFORMATION.getIdentifier(),
				ContextType.MESSAGE.getIdentifier(), ContextType.NETWORK.getIdentifier(),
				ContextType.PEDOMETER.getIdentifier(),
				ContextType.TERMINAL_CONTEXT.getIdentifier(),
				ContextType.GLYPH.getIdentifier(), ContextType.DEVICE_POSITION.getIdentifier(),
				ContextType.SHAKING.getIdentifier(), ContextType.LIFT.getIdentifier(),
				ContextType.INSTANT_ACTIVITY.getIdentifier(),
				ContextType.USER_DEFINED_GESTURE.getIdentifier(),
				ContextType.PANZOOMTILT.getIdentifier(),
				ContextType.GESTURE_EAR_TOUCH.getIdentifier(),
				ContextType.GESTURE_FLICK.getIdentifier(),
				ContextType.TAPPING.getIdentifier(),
				ContextType.BEACONS.getIdentifier(),
				ContextType.PREDICTION.getIdentifier() };

		for (String builtin : builtInTypes) {
			if (builtin.equals(identifier)) {
				return true;
			}
		}

		for (String builtin : builtInTypes2) {
			if (builtin.equals(identifier)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * If the string is not JSON or has no "type", the failure is logged and the empty fallback is
	 * checked instead.
	 */
	private static boolean hasBuiltInJsonType(String jsonString) {
		String type = "";
		try {
			JSONObject obj = new JSONObject(jsonString);
			type = obj.getString("type");
		} catch (JSONException e) {
			Log.e(TAG,
					"Unable to validate custom identifier on json string. Bad item representation?");
		}

		return isBuiltInType(type);
	}

	// these types are restored through their helper's fromHybridHistorical
	private static boolean isHybridType(String identifier) {
		// ACTIVITY_RECOGNITION and PEDOMETER are also built-in types, so their state goes through
		// Gson while their history goes through the hybrid helper path.
		String[] hybridTypes = { ContextType.ACTIVITY_RECOGNITION.getIdentifier(),
				ContextType.PEDOMETER.getIdentifier(), ContextType.MUSIC.getIdentifier() };

		for (String builtin : hybridTypes) {
			if (builtin.equals(identifier)) {
				return true;
			}
		}
		return false;
	}
}
