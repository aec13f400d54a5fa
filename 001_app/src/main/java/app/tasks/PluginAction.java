/*
 * Wraps a plugin app's action by looking up the plugin's builder in ActionRegistry under
 * pluginName on every call. The builder supplies the description, icons, enabled state and
 * required app. run broadcasts a do-action message to the plugin package's gateway component, with
 * the action's field data serialized as JSON. When the registry returns a PluginActionBuilder
 * instance instead, run fails with a message naming the package.
 */
package app.tasks;

import DorneRio.Services.PluginsServices;
import DorneRio.BaseClasses.ActionFailedException;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.Action;
import app.data.PluginData;
import app.data.SerializableData;

import app.registry.ActionRegistry;

import com.lorlara.automateitplugin.internal.DataFieldsSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class PluginAction extends Action {

    /**
     * Key into ActionRegistry, also returned as the internal name.
     */
    public String pluginName;

    public final actions.PluginAction getPlugin() {
        // Looks the plugin up again on every call, so a registry change takes effect at once.
        return (actions.PluginAction) ActionRegistry.instance.getBuilder(pluginName);
    }

    @Override
    public final SerializableData createData() {
        return new PluginData();
    }

    @Override
    public final String getDisplayName() {
        String actionDescription = null ;
        // Tries the description from PluginsServices first, then the Description entry of the
        // plugin's config. A config without that entry leaves an empty string, which is returned
        // as is. Any exception yields the fixed text "No description provided".
        try {
            actionDescription = PluginsServices.getActionDescription(getPlugin().getPackageName(),
                    getPlugin().getClassName(),
                    (PluginData) data);

            if ( (actionDescription == null) || (actionDescription.length() == 0) ) {
                actions.PluginAction plugin = getPlugin();
                actionDescription = "";
                try {
                    actionDescription = plugin.config.getString("Description");
                } catch (JSONException e) {
                    // The plugin declares no description
                }
            }
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting plugin action description", e);
            actionDescription = null;
        }
        if (actionDescription != null){
            return actionDescription;
        } else {
            return "No description provided";
        }
    }

    @Override
    public final int getTitleResId(){
        // Plugin actions have no title resource; getDescription returns the plugin's own title
        // instead.
        throw new UnsupportedOperationException() ;
    }

    @Override
    public final String getDescription() {
        return getPlugin().getTitle();
    }

    @Override
    public final boolean isEnabled() {
        actions.PluginAction plugin = getPlugin();
        JSONArray fields = null;
        try {
            fields = plugin.config.getJSONArray("Fields");
        } catch (JSONException e) {
            // The plugin declares no fields
        }
        // Enabled only when the config has a non-empty Fields array; a missing array counts as
        // disabled.
        return fields != null && fields.length() != 0;
    }

    @Override
    public final Drawable getIcon(Context context) {
        // Uses the plugin's icon when it supplies one, otherwise the generic plugin icon.
        Drawable icon = getPlugin().loadIcon(context) ;

        if (icon != null) {
            return icon ;
        } else {
            return context.getResources().getDrawable(R.drawable.ic_action_plugin) ;
        }
    }

    @Override
    public final String getInternalName() {
        return pluginName;
    }

    @Override
    public final Drawable getSmallIcon(Context context) {
        Drawable icon = getPlugin().loadSmallIcon(context) ;

        if (icon != null) {
            return icon ;
        } else {
            return context.getResources().getDrawable(R.drawable.ic_action_plugin_small) ;
        }
    }

    @Override
    public final void run(Context context) throws ActionFailedException {
        // A PluginActionBuilder in the registry fails the action with the uninstalled-plugin
        // message naming its package.
        if (actions.PluginActionBuilder.class.isInstance(getPlugin())){
            throw new ActionFailedException(this, 
                    AppHelpers.getFormattedString(R.string.uninstalled_plugin_action_trigger_description,
                                                  getPlugin().getPackageName())) ;
        }
        // A null context skips the broadcast without error.
        if (context != null) {
            Intent intent = new Intent("com.lorlara.intent.DORNERIO_PLUGIN_MESSAGE");

            // An explicit component targets the gateway receiver inside the plugin's package, so
            // no other app receives the message.
            intent.setComponent(new ComponentName(getPlugin().getPackageName(),
                                                  "com.lorlara.automateitplugin.DorneRioPluginGateway"));
            intent.putExtra("extra_msg_type", "msg_type_do_action");

            intent.putExtra("extra_class_name", getPlugin().getClassName());

            // The field data extra is omitted when data is null.
            if (data != null) {
                intent.putExtra("extra_action_data", DataFieldsSerializer.toJson(((PluginData)data).getFieldCollection()).toString());
            }

            context.sendBroadcast(intent);
        }
    }

    @Override
    public final ArrayList<String> getRequiredPermissions() {
        return null ;
    }

    @Override
    public final ArrayList<String> getRequiredApps() {
        // Returns the plugin's package as the single required app, or null if the lookup throws.
        try {
            ArrayList<String> requiredApps = new ArrayList<>();
            requiredApps.add(getPlugin().getPackageName());
            return requiredApps;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting required apps for PluginAction", e);
            return null;
        }
    }
}
