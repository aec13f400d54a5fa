package app.trigger3;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.DorneRioBuilder;
import DorneRio.Services.PluginsServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppLog;
import app.data.PluginData;
import app.database.DorneRioDbHelper;
import app.trigger.PluginTrigger;

import builders.TriggerBuilderBase;

/**
 * Builder of one plugin trigger, described by the metadata JSON the plugin reported
 * (PackageName, ClassName, Title, Description, IconId, SmallIconId, Fields).
 */
public class ConditionRuleItem extends TriggerBuilderBase {

    public JSONObject config = null;

    public ConditionRuleItem(String config) {
        if (config != null) {
            try {
                this.config = new JSONObject(config);
            } catch (Exception e) {
                AppLog.error("Error creating plugin trigger {" + e.getMessage() + "}");
            }
        }
    }

    @Override
    public final Object createTrigger() {
        PluginTrigger pluginTrigger = new PluginTrigger();
        pluginTrigger.m_pluginKey = getName();
        PluginData pluginData = (PluginData) pluginTrigger.data;
        pluginData.setPluginInfo(getPackageName(), getClassName());
        JSONArray fields = config != null ? config.optJSONArray("Fields") : null;
        pluginData.loadFields(fields);
        return pluginTrigger;
    }

    @Override
    public final String getName() {
        return "Plugin Trigger:" + getPackageName() + "@" + getClassName();
    }

    /**
     * Plugin triggers have no description resource; their text comes from the metadata.
     */
    @Override
    public final int getDescriptionResId() {
        return 0;
    }

    @Override
    public final int getDisplayNameResId() {
        return 0;
    }

    @Override
    public final DorneRioBuilder.ActionTriggerCategory getCategory() {
        return DorneRioBuilder.ActionTriggerCategory.Plugins;
    }

    @Override
    public final Integer getIconResId() {
        return R.drawable.ic_trigger_plugin;
    }

    @Override
    public final Integer getSmallIconResId() {
        return R.drawable.ic_trigger_plugin_small;
    }

    @Override
    public boolean isSupportedOnDevice() {
        try {
            if (DorneRioDbHelper.isPluginAvailable(AppContextHolder.appContext, PluginsServices.PluginType.Trigger, getPackageName(), getClassName())) {
                Context pluginContext = AppContextHolder.appContext.createPackageContext(getPackageName(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                Class<?> clazz = pluginContext.getClassLoader().loadClass(getClassName());
                if (clazz.newInstance() != null) {
                    return true;
                }
            }
        } catch (Exception e) {}

        return false;
    }

    /**
     * The plugin's own icon, or null when it supplies none.
     */
    public Drawable getIcon(Context context) {
        return loadPluginDrawable(context, "IconId");
    }

    public Drawable getSmallIcon(Context context) {
        return loadPluginDrawable(context, "SmallIconId");
    }

    private Drawable loadPluginDrawable(Context context, String key) {
        int resId = config != null ? config.optInt(key, -1) : -1;
        if (context == null || -1 == resId) {
            return null;
        }
        try {
            Resources pluginResources = context.getPackageManager().getResourcesForApplication(getPackageName());
            return pluginResources.getDrawable(resId);
        } catch (Exception e) {
            AppLog.warning("Invalid icon resource id provided (" + resId + ") for plugin trigger {package=" + getPackageName() + "}");
            return null;
        }
    }

    public final String getPackageName() {
        try {
            return config.getString("PackageName");
        } catch (Exception e) {
            return "";
        }
    }

    public final String getClassName() {
        try {
            return config.getString("ClassName");
        } catch (Exception e) {
            return "";
        }
    }

    public final String getTitle() {
        try {
            String title = config.getString("Title");
            if (title != null && title.length() > 0) {
                return title;
            }
        } catch (Exception e) { }

        return "Unknown Trigger";
    }
}
