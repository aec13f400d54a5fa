/*
 * Actions are looked up by internal name in the action registry, both when rebuilt from a
 * serialized Name/Data string and when finding their descriptor. performAction is the guarded
 * entry point. It requires a matching descriptor and, if that descriptor lists permissions, that
 * all of them are granted. It then calls execute, which by default calls the subclass's run. Icons
 * come from the descriptor's resource ids, except for PluginAction instances, which supply their
 * own drawables.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ActionFailedException;
import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.AppLog;
import app.core.PermissionsHelper;
import app.registry.ActionRegistry;
import app.tasks.PluginAction;

public abstract class Action extends BaseTrigger {
    /** The packages of the apps this action needs; null when it needs none. */
    public ArrayList getRequiredApps() {
        return null;
    }

    public abstract void run(Context context) throws ActionFailedException;

    public ArrayList getRequiredPermissions() {
        return null;
    }

    public void reset() {
    }

    /**
     * Takes the text between the first Name tag pair and the first Data tag pair; for example
     * "<Name>x</Name><Data>y</Data>" gives name x and data y. It returns the registry entry for
     * that name, restoring its data when it has a data object. Any exception is logged, shows the
     * permission notification when PermissionsHelper reports rule permissions, and yields null.
     */
    public static Action deserialize(String serialized) {
        try {
            String actionName = AppHelpers.substringBetween("<Name>", "</Name>", serialized);
            String actionData = AppHelpers.substringBetween("<Data>", "</Data>", serialized);
            Action action = (Action) ActionRegistry.instance.lookup(actionName);
            if (!(action == null || action.data == null)) {
                action.data.deserialize(actionData);
            }
            return action;
        } catch (Exception e) {
            AppUtils.logCrashlyticsException("Failed loading action", e);
            if (!PermissionsHelper.getRulePermissions(AppContextHolder.appContext).isEmpty()) {
                PermissionsHelper.showPermissionNotification(AppContextHolder.appContext);
            }
            return null;
        }
    }

    @Override
    public Drawable getIcon(Context context) {
        // Plugin actions render their own icon; every other action resolves a resource id from its
        // descriptor, falling back to the none icon.
        return PluginAction.class.isInstance(this) ? ((PluginAction) this).getIcon(context) : context.getResources().getDrawable(getIconResource());
    }

    @Override
    public Drawable getSmallIcon(Context context) {
        return PluginAction.class.isInstance(this) ? ((PluginAction) this).getSmallIcon(context) : context.getResources().getDrawable(getSmallIconResource());
    }

    /**
     * A null permission list means no check; a missing descriptor or any missing permission throws
     * instead of running.
     */
    public final void performAction(Context context, Rule rule) throws ActionFailedException {
        ActionDescriptor triggerBuilder = getTriggerBuilder();
        if (triggerBuilder == null) {
            throw new ActionFailedException(this);
        }
        ArrayList permissions = triggerBuilder.getPermissions();
        if (permissions == null || PermissionsHelper.hasAllPermissions(context, permissions)) {
            execute(context, rule);
            return;
        }
        AppLog.warning("doAction: Required permissions are not granted [" + getInternalName() + ": " + permissions + "]");
        throw new ActionFailedException(this, "Required permissions are not granted");
    }

    public final int getIconResource() {
        ActionDescriptor triggerBuilder = getTriggerBuilder();
        return triggerBuilder != null ? triggerBuilder.getIconResource().intValue() : R.drawable.ic_action_none;
    }

    public final int getSmallIconResource() {
        ActionDescriptor triggerBuilder = getTriggerBuilder();
        return triggerBuilder != null ? triggerBuilder.getSmallIconResource().intValue() : R.drawable.ic_action_none_small;
    }

    /**
     * The default ignores the rule; override this to use it, or implement only run.
     */
    public void execute(Context context, Rule rule) throws ActionFailedException {
        run(context);
    }

    @Override
    public final ActionDescriptor getTriggerBuilder() {
        String internalName = getInternalName();
        // Linear scan over the list from getBuilders(false); the first descriptor whose name
        // exactly equals the internal name wins, and null means none is registered.
        for (ActionDescriptor actionDescriptor : (ArrayList<ActionDescriptor>) ActionRegistry.instance.getBuilders(false)) {
            if (actionDescriptor.getName().compareTo(internalName) == 0) {
                return actionDescriptor;
            }
        }
        return null;
    }
}
