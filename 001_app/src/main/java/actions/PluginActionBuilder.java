/*
 * Builds a plugin action entry from a single internal-name string. The constructor splits the
 * string into package and class names and stores them in the inherited config JSONObject.
 * Availability is always true and the icons are fixed plugin drawables.
 */
package actions;

import DorneRio.mainPackage.R;

import app.tasks.ActionUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.json.JSONObject;

public final class PluginActionBuilder extends PluginAction {
    public PluginActionBuilder(String internalName) {
        super(null);

        try {
            // Internal name carries "<prefix>:<package name>@<class name>"
            this.config = new JSONObject();
            int packageStart = internalName.indexOf(":") + 1;
            int separator = internalName.indexOf("@");
            String packageName = internalName.substring(packageStart, separator);
            String className = internalName.substring(separator + 1);
            this.config.put("PackageName", packageName);
            this.config.put("ClassName", className);
        } catch (Exception e) {
            ActionUtils.logError("Error getting plugin builder from internal name (", internalName, ")", e);
        }

    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final Drawable loadIcon(Context context) {
        // A null Context yields a null drawable rather than an exception; loadSmallIcon below
        // follows the same rule.
        return context != null ? context.getResources().getDrawable(R.drawable.ic_action_plugin) : null;
    }

    @Override
    public final Drawable loadSmallIcon(Context context) {
        return context != null ? context.getResources().getDrawable(R.drawable.ic_action_plugin_small) : null;
    }
}
