package com.example.dornerioplugin;

import android.content.Context;
import android.widget.Toast;

import com.lorlara.automateitplugin.sdk.DorneRioPluginAction;
import com.lorlara.automateitplugin.sdk.PluginDataFieldCollection;
import com.lorlara.automateitplugin.sdk.fields.PluginDataField.FieldType;

/** The example plug-in's action: shows the rule's message as a toast. */
public class ShowMessageAction extends DorneRioPluginAction {

    @Override
    public String getTitle(Context context) {
        return "Show message";
    }

    @Override
    public String getDefaultDescription(Context context) {
        return "Shows a message";
    }

    @Override
    public PluginDataFieldCollection getFields(Context context) {
        PluginDataFieldCollection fields = new PluginDataFieldCollection();
        fields.add(createField(1, FieldType.String, "Message", "The text to show", "Hello from the plug-in"));
        return fields;
    }

    @Override
    public void doAction(Context context, PluginDataFieldCollection data) {
        Toast.makeText(context, (String) data.get(0).value, Toast.LENGTH_SHORT).show();
    }
}
