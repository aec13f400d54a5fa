package com.lorlara.automateitplugin.internal;

import org.json.JSONArray;

import app.fields.PluginField;
import com.lorlara.automateitplugin.sdk.PluginDataFieldCollection;
import com.lorlara.automateitplugin.sdk.fields.PluginDataField;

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
                if (field instanceof PluginField) {
                    result.put(((PluginField) field).toJson());
                } else if (field instanceof PluginDataField) {
                    result.put(((PluginDataField) field).toJson());
                }
            }
        }
        return result;
    }
}
