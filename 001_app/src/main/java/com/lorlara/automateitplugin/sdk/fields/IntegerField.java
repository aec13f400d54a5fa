package com.lorlara.automateitplugin.sdk.fields;

import org.json.JSONObject;

/**
 * A plugin data field holding an integer value.
 */
public class IntegerField extends PluginDataField<Integer> {
	public IntegerField(JSONObject json) {
		super(json);
	}

	@Override
	protected Integer parseValue(JSONObject json, String name) {
		// A missing or unreadable value falls back to 0.
		return json.optInt(name, 0);
	}
}
