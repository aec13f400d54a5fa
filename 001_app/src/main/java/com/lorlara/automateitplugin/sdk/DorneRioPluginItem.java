package com.lorlara.automateitplugin.sdk;

import android.content.Context;
import android.util.Log;

import app.fields.PluginField;

import com.lorlara.automateitplugin.internal.DataFieldsSerializer;
import com.lorlara.automateitplugin.sdk.fields.PluginDataField.FieldType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a plugin action and a plugin trigger have in common: the description the host lists
 * (title, description, icons, fields), validation of the user's values and the optional setup.
 * Subclasses need a public no-argument constructor: the host and the gateway create them by name.
 */
public abstract class DorneRioPluginItem {

	/** @return the item's title, shown in the host's lists */
	public abstract String getTitle(Context context);

	/** @return the description shown before the user has set any value */
	public abstract String getDefaultDescription(Context context);

	/** @return the description for the user's values; by default the default description */
	public String getDescription(Context context, PluginDataFieldCollection data) {
		return getDefaultDescription(context);
	}

	/** @return the plugin resource id of the item's icon, or -1 for the host's default icon */
	public int getIconResourceId() {
		return -1;
	}

	/** @return the plugin resource id of the item's small icon, or -1 for the host's default */
	public int getSmallIconResourceId() {
		return -1;
	}

	/** @return the fields the user fills in, with their default values; null for none */
	public PluginDataFieldCollection getFields(Context context) {
		return null;
	}

	/** Checks the user's values; by default any values are accepted. */
	public ValidationResult validateData(Context context, PluginDataFieldCollection data) {
		return new ValidationResult(true, null);
	}

	/** Called by the host (performSetup) to let the plugin ask for what the item needs. */
	public void performSetup(Context context) {
	}

	/** The host's reflective entry: the values arrive as the JSON array of the fields. */
	public final ValidationResult validateData(Context context, String fieldsJson) {
		return validateData(context, DataFieldsSerializer.fromJson(fieldsJson));
	}

	/** A field to return from getFields: id, type, title, description and default value. */
	public static PluginField createField(int id, FieldType type, String title, String description, Object value) {
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			json.put("type", type.name());
			json.put("title", title);
			json.put("description", description);
			if (value != null) {
				json.put("value", value);
			}
			return PluginField.create(json);
		} catch (Exception e) {
			Log.e("DorneRioPlugin", "Error creating field " + id, e);
			return null;
		}
	}

	/**
	 * The item as the host stores it in its list of available plugins (one JSON object for
	 * each item in the gateway's answer).
	 */
	public final JSONObject getMetadata(Context context) throws Exception {
		JSONObject metadata = new JSONObject();
		metadata.put("PackageName", context.getPackageName());
		metadata.put("ClassName", getClass().getName());
		metadata.put("Title", getTitle(context));
		metadata.put("Description", getDefaultDescription(context));
		metadata.put("IconId", getIconResourceId());
		metadata.put("SmallIconId", getSmallIconResourceId());
		JSONArray fields = new JSONArray();
		PluginDataFieldCollection declared = getFields(context);
		if (declared != null) {
			for (PluginField field : declared) {
				JSONObject jField = field.toJson();
				// The host puts each field back at this position
				jField.put("index", fields.length());
				fields.put(jField);
			}
		}
		metadata.put("Fields", fields);
		return metadata;
	}
}
