/*
 * Base for plugin data fields built from JSON. create reads the "type" string as a FieldType and
 * picks a subclass plus a numeric code that the subclass's parseValue switches on. Unknown types
 * or any failure give null. The base constructor reads id, type and the optional title and
 * description, then calls parseValue before the subclass has set its own fields, which is why
 * subclasses parse again. toJson writes these fields back, with value as text.
 */
package app.fields;

import android.util.Log;

import com.lorlara.automateitplugin.sdk.fields.PluginDataField.FieldType;

import org.json.JSONObject;

public abstract class PluginField {

	// fields

	public int id;
	public String title, description;
	public FieldType type;
	public Object value;

	// constructor

	public PluginField(final JSONObject json) {

		super();

		// id and type are required. If either is missing, or type names no FieldType, the error is
		// logged and the remaining fields keep their defaults.
		try {
			this.id = json.getInt("id");
			this.type = FieldType.valueOf(json.getString("type"));

			String version;
			// Each optional text field falls back to null when absent or unreadable, so one bad
			// field does not stop construction.
			try {
				version = json.has("title") ? json.getString("title") : null;
			} catch (final Exception e) {
				version = null;
			}

			this.title = version;

			try {
				version = json.has("description") ? json.getString("description") : null;
			} catch (final Exception e) {
				version = null;
			}

			this.description = version;
			this.value = this.parseValue(json);

		} catch (final Exception e) {
			Log.e("DorneRioPlugin", "Error intializing plugin data field {" + json.toString() + "}", e);
		}
	}

	public static PluginField create(final JSONObject json) {

		PluginField instance;

		try {
			final FieldType fieldType = FieldType.valueOf(json.getString("type"));

			if (FieldType.String == fieldType) {

				instance = new PrimitiveDataField(json, 4);

			} else if (FieldType.Boolean == fieldType) {

				instance = new PrimitiveDataField(json, 0);

			} else if (FieldType.Double == fieldType) {

				instance = new PrimitiveDataField(json, 1);

			} else if (FieldType.Integer == fieldType) {

				instance = new PrimitiveDataField(json, 2);

			} else if (FieldType.Long == fieldType) {

				instance = new PrimitiveDataField(json, 3);

			} else if (FieldType.List == fieldType) {

				instance = new CustomDataField(json, 1);

			} else if (FieldType.Custom == fieldType) {

				instance = new CustomDataField(json, 0);
			} else {
				instance = null;
			}
		} catch (final Exception e) {
			instance = null;
			Log.e("DorneRioPlugin", "Error creating new plugin field", e);
		}

		return instance;
	}

	// abstract

	public abstract Object parseValue(JSONObject json);

	public JSONObject toJson() {

		try {
			final Object v = this.value;
			// value is written in its toString form, so an Integer 3 becomes "3", and a null value
			// becomes the literal text "NULL".
			final String s = v != null ? v.toString() : "NULL";

			final JSONObject json = new JSONObject();
			json.put("id", this.id);
			json.put("type", this.type.name());
			json.put("title", this.title);
			json.put("description", this.description);
			json.put("value", s);

			return json;
		} catch (final Exception e) {
			Log.e("DorneRioPlugin", "Error serializing field", e);
			return null;
		}
	}
}
