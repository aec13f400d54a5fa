package com.lorlara.automateitplugin.sdk.fields;

import org.json.JSONObject;

/**
 * A plugin data field holding a long integer value.
 */
public class LongField extends PluginDataField<Long> {
	public LongField(JSONObject json) {
		super(json);
	}

	@Override
	protected Long parseValue(JSONObject json, String name) {
		// A missing or unreadable value falls back to 0.
		return json.optLong(name, 0);
	}
}
