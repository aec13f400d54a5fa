package com.lorlara.automateitplugin.sdk.fields;

import org.json.JSONObject;

/**
 * A plugin data field letting the user pick one of a list of items. Its value is the index of the
 * selected item (null for no selection); the items travel as one "@~@"-joined string under
 * "list_values", as the host reads them.
 */
public class ListField extends PluginDataField<Integer> {
	private String[] listValues;

	public ListField(JSONObject json) {
		super(json);
		String values = json.optString("list_values", null);
		listValues = values != null ? values.split("@~@") : null;
	}

	/**
	 * @return the items the user picks from, or null
	 */
	public String[] getListValues() {
		return listValues;
	}

	@Override
	protected Integer parseValue(JSONObject json, String name) {
		int index = json.optInt(name, -1);
		return index != -1 ? Integer.valueOf(index) : null;
	}

	@Override
	public JSONObject toJson() {
		JSONObject result = super.toJson();
		try {
			if (result != null && listValues != null) {
				StringBuilder values = new StringBuilder();
				for (int i = 0; i < listValues.length; i++) {
					if (i > 0) {
						values.append("@~@");
					}
					values.append(listValues[i]);
				}
				result.put("list_values", values.toString());
			}
		} catch (Exception e) {
			android.util.Log.e("DorneRioPlugin", "Error serializing list field", e);
		}
		return result;
	}
}
