package com.lorlara.automateitplugin.internal;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import app.fields.PluginField;
import com.lorlara.automateitplugin.sdk.PluginDataFieldCollection;

/**
 * Writes a plugin's field values as the JSON array the plugin gateway receives: one object per
 * field, each field's own toJson().
 */
public final class DataFieldsSerializer {

    private DataFieldsSerializer() {
    }

    public static JSONArray toJson(PluginDataFieldCollection fields) {
        JSONArray result = new JSONArray();
        if (fields != null) {
            for (Object field : fields) {
                result.put(((PluginField) field).toJson());
            }
        }
        return result;
    }

    /**
     * Reads back the JSON array the host sends with a message (extra_action_data /
     * extra_trigger_data); null or unreadable input gives an empty collection, and a field that
     * cannot be read is left out.
     */
    public static PluginDataFieldCollection fromJson(String json) {
        PluginDataFieldCollection result = new PluginDataFieldCollection();
        if (json != null) {
            try {
                JSONArray fields = new JSONArray(json);
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject field = fields.optJSONObject(i);
                    PluginField pluginField = field != null ? PluginField.create(field) : null;
                    if (pluginField != null) {
                        result.add(pluginField);
                    }
                }
            } catch (Exception e) {
                Log.e("DorneRioPlugin", "Error reading plugin fields {" + json + "}", e);
            }
        }
        return result;
    }
}
