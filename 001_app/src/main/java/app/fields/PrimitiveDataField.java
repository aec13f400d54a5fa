package app.fields;

import org.json.JSONObject;

public final class PrimitiveDataField extends PluginField {

	// fields

	public final int dataType;

	// constructor

	public PrimitiveDataField(final JSONObject json, final int dataType) {

		super(json);

		// The base constructor's parseValue ran before dataType was set, so the value is read again.
		this.dataType = dataType;
		this.value = this.parseValue(json);
	}

	// overrides

	@Override
	public final Object parseValue(final JSONObject json) {

		Object value;

		// Missing or unconvertible values fall back to false or 0, or to null for strings; codes
		// above 3 are read as strings.
		switch (this.dataType) {

			case 0:
				value = json.optBoolean("value", false);
				break;
			case 1:
				value = json.optDouble("value", 0);
				break;
			case 2:
				value = json.optInt("value", 0);
				break;
			case 3:
				value = json.optLong("value", 0);
				break;
			default:
				value = json.optString("value", null);
				break;
		}

		return value;
	}
}
