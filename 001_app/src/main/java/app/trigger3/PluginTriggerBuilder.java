package app.trigger3;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.json.JSONObject;

import app.tasks.ActionUtils;

public final class PluginTriggerBuilder extends ConditionRuleItem {
    public PluginTriggerBuilder(String str) {
        super(null);
        try {
            this.config = new JSONObject();
            int indexOf = str.indexOf("@");
            String substring = str.substring(str.indexOf(":") + 1, indexOf);
            String substring2 = str.substring(indexOf + 1);
            this.config.put("PackageName", substring);
            this.config.put("ClassName", substring2);
        } catch (Exception e) {
            ActionUtils.logError("Error getting plugin builder from internal name (", str, ")", e);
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
