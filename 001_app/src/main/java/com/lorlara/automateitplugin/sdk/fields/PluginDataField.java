package com.lorlara.automateitplugin.sdk.fields;

import android.util.Log;

import org.json.JSONObject;

/**
 * A plugin data field, read from and written to a JSON representation.
 * The field's value may also be set by the user.
 */
public abstract class PluginDataField<FIELD_TYPE> {
	/**
	 * The known types of fields we support.
	 */
	public enum FieldType { String, Integer, Boolean, Double, Long, List, Custom }
	
	/** The id of this field */
	private int fieldId;
	/** The type of value this field contains */
	private FieldType type;
	/** The title of this field */
	private String title;
	/** Optional description for this field */
	private String description;
	/** The value of this field. An object of type FIELD_TYPE */
	private FIELD_TYPE value;
	
	/**
	 * Creates a new field from a JSON representation
	 * @param json the JSON representation of this field
	 */
	public PluginDataField(JSONObject json) {
		// Id and type are required. Any failure in them or in parseValue is only logged, so the
		// object is still built with the remaining fields at their defaults.
		try {
			this.fieldId = json.getInt("id");
			this.type = FieldType.valueOf(json.getString("type"));
			
			// Title and description are optional, and errors reading them are ignored so the rest
			// still parses.
			try {
				if (json.has("title")) {
					this.title = json.getString("title");
				}
			} catch (Exception e) {}
			
			try {
				if (json.has("description")) {
					this.description = json.getString("description");
				}
			} catch (Exception e) {}
			
			// This runs from the superclass constructor before subclass field initializers, so
			// parseValue must not rely on subclass instance fields.
			value = parseValue(json, "value");
		} catch (Exception e) {
			Log.e("DorneRioPlugin", "Error intializing plugin data field {" + json.toString() + "}", e);
		}
	}
	
	/**
	 * Creates a new field with the passed JSON representation.
	 * @param json the JSON representation of this field
	 * @return the field matching the type in the given JSON, or null
	 */
	public static PluginDataField<?> create(JSONObject json) {
		try {
			// A missing or unknown type throws here and leads to the null return.
			FieldType fieldType = FieldType.valueOf(json.getString("type"));
			
			if (FieldType.String == fieldType) {
				return new StringField(json);
			} else if (FieldType.Boolean == fieldType) {
				return new BooleanField(json);
			} else if (FieldType.Double == fieldType) {
				return new DoubleField(json);
			} else if (FieldType.Integer == fieldType) {
				return new IntegerField(json);
			} else if (FieldType.Long == fieldType) {
				return new LongField(json);
			} else if (FieldType.List == fieldType) {
				return new ListField(json);
			} else if (FieldType.Custom == fieldType) {
				return new CustomViewField(json);
			}
		} catch (Exception e) {
			Log.e("DorneRioPlugin", "Error creating new plugin field", e);
		}
		
		return null;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return fieldId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the type
	 */
	public FieldType getType() {
		return type;
	}

	/**
	 * @return the value
	 */
	public FIELD_TYPE getValue() {
		return value;
	}
	
	/**
	 * Parses the value of the passed name from the JSON representation.
	 * @param json the JSON object
	 * @param name the name of the attribute to extract the value from
	 * @return the parsed value of FIELD_TYPE type
	 */
	protected abstract FIELD_TYPE parseValue(JSONObject json, String name);
	
	/**
	 * @return a JSON representation of this field
	 */
	public JSONObject toJson() {
		try {
			// Values are written as their toString text, and a null value as the string "NULL"
			// rather than a JSON null.
			String valueString = "NULL";
			if (value != null) {
				valueString = value.toString();
			}
			
			JSONObject result = new JSONObject();
			result.put("id", fieldId);
			result.put("type", type.name());
			// org.json's put with a null value removes the key, so a missing title or description
			// is simply left out.
			result.put("title", title);
			result.put("description", description);
			result.put("value", valueString);
			return result;
		} catch (Exception e) {
			Log.e("DorneRioPlugin", "Error serializing field", e);
		}
		
		return null;
	}
	
	/**
	 * Sets the field's value.
	 * @param value the value of the field to set
	 */
	@SuppressWarnings("unchecked")
	public void setValue(Object value) {
		// Because of erasure this cast checks nothing. A value of the wrong type fails only where
		// it is later used as FIELD_TYPE.
		this.value = (FIELD_TYPE)value;
	}
}
