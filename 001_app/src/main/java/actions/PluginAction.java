/*
 * Describes one action supplied by a plugin, and all of its identity comes from a JSON config
 * string. PackageName and ClassName drive the internal name, the availability check and the
 * created task, while Title, IconId, SmallIconId and Fields drive display and task setup. The
 * constructor parses the config once, and each getter then reads the parsed object and falls back
 * to a default (empty string, -1, a placeholder title or a bundled icon) when a key is missing or
 * has the wrong type. The resource-id getters used by built-in actions throw
 * UnsupportedOperationException, so icons and title come from loadIcon, loadSmallIcon and getTitle
 * instead.
 */
package actions;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.DorneRioBuilder;
import DorneRio.Services.PluginsServices;
import DorneRio.mainPackage.R;

import app.data.PluginData;
import app.database.DorneRioDbHelper;
import app.core.AppLog;

import builders.ActionFeature;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class PluginAction extends ActionFeature {

    /**
     * Stays an empty object when the constructor gets null or unparsable text, so every getter
     * then returns its fallback value.
     */
    public JSONObject config = new JSONObject();

    public PluginAction(String config) {
        if (config != null) {
            try {
                this.config = new JSONObject(config);
            } catch (Exception e) {
                // A parse failure is only logged, and the object is still built with the empty
                // config.
                AppLog.error("Error creating plugin action {" + e.getMessage() + "}");
            }
        }
    }

    @Override
    public final Object createInstance() {
        app.tasks.PluginAction pluginAction = new app.tasks.PluginAction();

        // Set before the isEnabled check, which runs on the task carrying this name.
        pluginAction.pluginName = getInternalName();

        if (pluginAction.isEnabled()) {
            // The cast relies on an enabled task's data being a PluginData.
            PluginData pluginData = (PluginData) pluginAction.data;
            pluginData.setPluginInfo(getPackageName(), getClassName());
            JSONArray fields = null;
            try {
                // A missing or non-array Fields key leaves fields null, and loadFields is still
                // called with that null.
                fields = config.getJSONArray("Fields");
            } catch (JSONException e) { }
            pluginData.loadFields(fields);
        } else {
            // A disabled plugin still yields a task object, but one with no data.
            pluginAction.data = null;
        }

        return pluginAction;
    }

    @Override
    public final String getInternalName() {
        // Example: PackageName "a.b" and ClassName "C" give "Plugin Action:a.b@C". When both keys
        // are missing, the result is "Plugin Action:@".
        return "Plugin Action:" + getPackageName() + "@" + getClassName();
    }

    @Override
    public final int getDescriptionResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getDisplayNameResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final DorneRioBuilder.ActionTriggerCategory getCategory() {
        return DorneRioBuilder.ActionTriggerCategory.Plugins;
    }

    @Override
    public final Integer getIconResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Integer getSmallIconResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isAvailable() {
        try {
            // Three gates run in order. The database must list the plugin as an available action,
            // its package context must be creatable with its code included, and the class must
            // load and construct through its no-argument constructor. An exception at any step
            // gives false.
            if (DorneRioDbHelper.isPluginAvailable(AppContextHolder.appContext, PluginsServices.PluginType.Action, getPackageName(), getClassName())) {
                Context pluginContext = AppContextHolder.appContext.createPackageContext(getPackageName(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                Class<?> clazz = pluginContext.getClassLoader().loadClass(getClassName());
                if (clazz.newInstance() != null) {
                    return true;
                }
            }
        } catch (Exception e) {}

        return false;
    }

    public Drawable loadIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            Resources pluginResources = pm.getResourcesForApplication(getPackageName());

            // -1 is getIconId's fallback for a missing IconId, so no lookup is tried and the
            // bundled icon is returned.
            if (-1 != getIconId()) {
                return pluginResources.getDrawable(getIconId());
            }

        } catch (Resources.NotFoundException e) {
            AppLog.warning("Invalid icon resource id provided (" + getIconId() + "). using default icon");
        } catch (Exception e) {
            AppLog.exception("Error getting icon for plugin action {package=" + getPackageName() + "}", e);
        }
        // Reached when there is no icon id or when any lookup above failed.
        return context.getResources().getDrawable(R.drawable.ic_action_plugin);
    }

    public final int getIconId() {
        try {
            return config.getInt("IconId");
        } catch (JSONException e) {
            return -1;
        }
    }

    public final String getPackageName() {
        try {
            return config.getString("PackageName");
        } catch (JSONException e) {
            return "";
        }
    }

    public final String getClassName() {
        try {
            return config.getString("ClassName");
        } catch (JSONException e) {
            return "";
        }
    }

    public Drawable loadSmallIcon(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            Resources pluginResources = pm.getResourcesForApplication(getPackageName());

            int smallIconId;
            try {
                // An explicit SmallIconId wins. Otherwise the small icon is derived from IconId,
                // and if neither key exists the bundled small icon is used.
                smallIconId = config.getInt("SmallIconId");
            } catch (JSONException e) {
                smallIconId = -1;
            }

            if (-1 != smallIconId) {
                return pluginResources.getDrawable(config.getInt("SmallIconId"));
            }

            if (-1 != getIconId()) {
                // Auto generate small icon from icon
                Bitmap originalBitmap = BitmapFactory.decodeResource(pluginResources, getIconId());
                // getDimension returns pixels as a float, and the cast truncates them, so 48.75
                // becomes a 48x48 square.
                int smallIconSize = (int) context.getResources().getDimension(R.dimen.small_icon_size);
                Bitmap scaledDownBitmap = Bitmap.createScaledBitmap(originalBitmap, smallIconSize, smallIconSize, true);
                return new BitmapDrawable(pluginResources, scaledDownBitmap);
            }
        } catch (Resources.NotFoundException e) {
            // optInt logs -1 when the key is absent, even when the missing resource was the IconId
            // being scaled.
            AppLog.warning("Invalid small icon resource id provided (" + config.optInt("SmallIconId", -1) + "). using default icon");
        } catch (Exception e) {
            AppLog.exception("Error getting small icon for plugin action {package=" + getPackageName() + "}", e);
        }
        return context.getResources().getDrawable(R.drawable.ic_action_plugin_small);
    }

    public final String getTitle() {
        try {
            String title = config.getString("Title");
            // An empty title counts as missing and falls through to the placeholder.
            if (title != null && title.length() > 0) {
                return title;
            }
        } catch (JSONException e) { }

        return "Unknown Action";
    }
}
