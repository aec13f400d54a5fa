package com.lorlara.automateitplugin.sdk.fields;

import org.json.JSONObject;

/**
 * A plugin data field holding a decimal value.
 */
public class DoubleField extends PluginDataField<Double> {
	public DoubleField(JSONObject json) {
		super(json);
	}

	@Override
	protected Double parseValue(JSONObject json, String name) {
		// A missing or unreadable value falls back to 0.
		return json.optDouble(name, 0);
	}
}
