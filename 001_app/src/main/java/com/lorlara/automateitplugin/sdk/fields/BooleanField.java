package com.lorlara.automateitplugin.sdk.fields;

import org.json.JSONObject;

/**
 * A plugin data field holding a true/false value.
 */
public class BooleanField extends PluginDataField<Boolean> {
	public BooleanField(JSONObject json) {
		super(json);
	}

	@Override
	protected Boolean parseValue(JSONObject json, String name) {
		// A missing or unreadable value falls back to false.
		return json.optBoolean(name, false);
	}
}
