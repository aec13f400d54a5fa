/*
 * Holds a plugin field whose value is either free-form custom data or a choice from a list, picked
 * by dataType (0 for custom and 1 for list, as PluginField.create passes them). The constructor
 * reads the shared fields through the base class, then parses value again and fills dataValue. A
 * custom field gets a String view in dataValue, and a list field gets a String array split on
 * "@~@". toJson reverses this by adding custom_field_view or a rejoined list_values to the base
 * JSON.
 */
package app.fields;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public final class CustomDataField extends PluginField {

	// fields

	public final int dataType;
	public Serializable dataValue;

	// constructor

	public CustomDataField(final JSONObject json, final int customDataType) {

		super(json);

		// The base constructor's parseValue ran before dataType was set, so the value is read again.
		this.dataType = customDataType;
		this.value = this.parseValue(json);

		switch (this.dataType) {

			case 1: {

				final String listValues = json.optString("list_values", null);
				// A missing list_values leaves dataValue null, and "a@~@b" becomes {"a", "b"}.
				this.dataValue = listValues != null ? listValues.split("@~@") : null;
				break;

			}
			default: {

				// A missing or non-string custom_field_view is logged and leaves dataValue null.
				try {
					this.dataValue = json.getString("custom_field_view");
				} catch (final Exception e) {
					Log.e("DorneRioPlugin", "Error deserializing custom field", e);
				}
				break;
			}
		}
	}

	// overrides

	@Override
	public final Object parseValue(final JSONObject json) {

		Object value;

		switch (this.dataType) {

			case 0:
				value = json.optString("value", null);
				break;
			default:
				// List fields store the index of the chosen item. Because -1 is also the fallback,
				// a stored index of -1 reads the same as an absent value, which is null.
				final int index = json.optInt("value", -1);
				value = index != -1 ? Integer.valueOf(index) : null;
				break;
		}

		return value;
	}

	@Override
	public final JSONObject toJson() {

		JSONObject json;

		switch (this.dataType) {

			case 0: {

				json = null;

				try {

					json = super.toJson();
					json.put("custom_field_view", (String) this.dataValue);

				} catch (final Exception e) {
					Log.e("DorneRioPlugin", "Error serializing custom field", e);
					json = null;
				}
				break;
			}
			default: {

				json = null;

				try {

					json = super.toJson();

					// If dataValue is not a String array, the cast throws, and the method logs the
					// error and returns null.
					final String[] listItems = (String[]) this.dataValue;
					String listItemsString;

					// An empty or null array writes list_values as null, so reading the JSON back
					// gives a null dataValue.
					if (listItems != null && listItems.length > 0) {

						final StringBuilder sb = new StringBuilder(listItems[0]);
						for (int i = 1; i < listItems.length; i++) {
							sb.append("@~@").append(listItems[i]);
						}

						listItemsString = sb.toString();

					} else {
						listItemsString = null;
					}

					json.put("list_values", listItemsString);

				} catch (final Exception e) {
					Log.e("DorneRioPlugin", "Error serializing list field", e);
					json = null;
				}
				break;
			}
		}

		return json;
	}
}
