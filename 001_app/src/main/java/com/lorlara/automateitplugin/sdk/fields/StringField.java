package com.lorlara.automateitplugin.sdk.fields;

import org.json.JSONObject;

/**
 * A plugin data field holding a text value.
 */
public class StringField extends PluginDataField<String> {
	public StringField(JSONObject json) {
		super(json);
	}

	@Override
	protected String parseValue(JSONObject json, String name) {
		// A missing or unreadable value falls back to null.
		return json.has(name) && !json.isNull(name) ? json.optString(name, null) : null;
	}
}
