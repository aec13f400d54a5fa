/*
 * Creates a builder for a plugin trigger from an internal name, storing the plugin's package and
 * class in a JSON config, and gives it fixed plugin icons.
 */
package app.trigger3;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.json.JSONObject;

import app.tasks.ActionUtils;

public final class PluginTriggerBuilder extends ConditionRuleItem {
    public PluginTriggerBuilder(String internalName) {
        super(null);
        try {
            this.config = new JSONObject();
            int atIndex = internalName.indexOf("@");
            String packageName = internalName.substring(internalName.indexOf(":") + 1, atIndex);
            String className = internalName.substring(atIndex + 1);
            this.config.put("PackageName", packageName);
            this.config.put("ClassName", className);
        } catch (Exception e) {
            ActionUtils.logError("Error getting plugin builder from internal name (", internalName, ")", e);
        }
    }

    @Override
    public final Drawable getIcon(Context context) {
        if (context != null) {
            return context.getResources().getDrawable(R.drawable.ic_trigger_plugin);
        }
        return null;
    }

    @Override
    public final Drawable getSmallIcon(Context context) {
        if (context != null) {
            return context.getResources().getDrawable(R.drawable.ic_trigger_plugin_small);
        }
        return null;
    }

    @Override
    public final boolean isSupportedOnDevice() {
        return true;
    }
}
