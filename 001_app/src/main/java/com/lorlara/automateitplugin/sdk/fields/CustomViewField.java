package com.lorlara.automateitplugin.sdk.fields;

import org.json.JSONObject;

/**
 * A plugin data field edited through a view the plugin supplies: "custom_field_view" names the
 * plugin's View class (constructor (Context), methods setFieldValue(String) / getFieldValue()),
 * which the host creates from the plugin package. Its value is that view's text.
 */
public class CustomViewField extends PluginDataField<String> {
	private String viewClassName;

	public CustomViewField(JSONObject json) {
		super(json);
		viewClassName = json.optString("custom_field_view", null);
	}

	/**
	 * @return the fully qualified class name of the plugin's field view
	 */
	public String getViewClassName() {
		return viewClassName;
	}

	@Override
	protected String parseValue(JSONObject json, String name) {
		return json.optString(name, null);
	}

	@Override
	public JSONObject toJson() {
		JSONObject result = super.toJson();
		try {
			if (result != null) {
				result.put("custom_field_view", viewClassName);
			}
		} catch (Exception e) {
			android.util.Log.e("DorneRioPlugin", "Error serializing custom field", e);
		}
		return result;
	}
}
