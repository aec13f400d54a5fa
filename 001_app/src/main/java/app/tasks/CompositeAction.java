package app.tasks;

import DorneRio.BaseClasses.ActionFailedException;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.content.Context;

import actiondata.CompositeActionData;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.Action;
import app.data.SerializableData;
import app.registry.ActionRegistry;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs, describes and collects requirements for an ordered list of child actions. Null children
 * are skipped everywhere.
 */
public final class CompositeAction extends Action {
    @Override
    public final int getTitleResId() {
        return R.string.action_display_name_composite_action;
    }

    /**
     * Children are joined with ";\n" in list order, and a null child is shown as the
     * unsupported-action text. With no data or an empty list, the default description is returned.
     */
    @Override
    public final String getDisplayName() {
        CompositeActionData compositeData = (CompositeActionData) this.data;
        boolean hasActions = true;
        if (compositeData == null || compositeData.actions == null || compositeData.actions.size() <= 0) {
            hasActions = false;
        }
        String str = "";
        if (hasActions) {
            Iterator it = compositeData.actions.iterator();
            while (it.hasNext()) {
                Action action = (Action) it.next();
                // The separator is added only once str is non-empty, so a first child with an
                // empty name adds none.
                if (str.length() > 0) {
                    str = str.concat(";\n");
                }
                if (action != null) {
                    str = ActionUtils.newBuilder(str).append(action.getDisplayName()).toString();
                } else {
                    str = ActionUtils.newBuilder(str).append(AppHelpers.getStringResource(R.string.unsupported_action_description)).toString();
                }
            }
        } else {
            str = AppHelpers.getStringResource(R.string.action_desc_composite_action_default);
        }
        return str;
    }

    @Override
    public final SerializableData createData() {
        CompositeActionData compositeData = new CompositeActionData();
        compositeData.actions = null;
        compositeData.actions = new CompositeActionData.ActionListContainer();
        return compositeData;
    }

    @Override
    public final String getInternalName() {
        return "[Composite Action]";
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void run(Context context) {
        CompositeActionData compositeData = (CompositeActionData) this.data;
        if (!(compositeData == null || compositeData.actions == null || compositeData.actions.size() <= 0)) {
            Iterator it = compositeData.actions.iterator();
            while (it.hasNext()) {
                Action action = (Action) it.next();
                if (action != null) {
                    String internalName = action.getInternalName();
                    // Actions not in the registry are only warned about and never run.
                    if (ActionRegistry.instance.isAvailable(internalName)) {
                        try {
                            action.performAction(context, null);
                        } catch (ActionFailedException e) {
                            AppLog.log(LogServices.LogSeverity.Error, "Rule action failed to launch in Composite Action", e);
                        }
                    } else {
                        AppLog.warning("Executing unsupported action {action=" + action.getInternalName());
                    }
                }
            }
        }
    }

    @Override
    public final ArrayList getPermissions() {
        CompositeActionData compositeData = (CompositeActionData) this.data;
        ArrayList arrayList = new ArrayList();
        if (!(compositeData == null || compositeData.actions == null || compositeData.actions.size() <= 0)) {
            Iterator it = compositeData.actions.iterator();
            while (it.hasNext()) {
                Action action = (Action) it.next();
                if (action != null) {
                    ArrayList permissions = action.getPermissions();
                    if (permissions != null) {
                        arrayList.addAll(permissions);
                    }
                }
            }
        }
        return arrayList;
    }

    // Collects the actions of nested composite actions into one flat list
    public final ArrayList flattenActions() {
        CompositeActionData compositeData = (CompositeActionData) this.data;
        ArrayList arrayList = new ArrayList();
        if (!(compositeData == null || compositeData.actions == null || compositeData.actions.size() <= 0)) {
            Iterator it = compositeData.actions.iterator();
            while (it.hasNext()) {
                Action action = (Action) it.next();
                if (action != null) {
                    // Nested composites contribute their leaves, not themselves, in depth-first
                    // order.
                    if (CompositeAction.class.isInstance(action)) {
                        arrayList.addAll(((CompositeAction) action).flattenActions());
                    } else {
                        arrayList.add(action);
                    }
                }
            }
        }
        return arrayList;
    }

    @Override
    public final ArrayList getPermissions2() {
        boolean hasActions;
        try {
            CompositeActionData compositeData = (CompositeActionData) this.data;
            ArrayList arrayList = new ArrayList();
            if (compositeData == null || compositeData.actions == null || compositeData.actions.size() <= 0) {
                hasActions = false;
            } else {
                hasActions = true;
            }
            if (hasActions) {
                Iterator it = compositeData.actions.iterator();
                while (it.hasNext()) {
                    Action action = (Action) it.next();
                    if (action != null) {
                        ArrayList permissions2 = action.getPermissions2();
                        if (permissions2 != null && permissions2.size() > 0) {
                            arrayList.addAll(permissions2);
                        }
                    }
                }
            }
            return arrayList;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting required apps for CompositeAction", e);
            return null;
        }
    }

    @Override
    public final ArrayList getRequiredPermissions() {
        CompositeActionData compositeData = (CompositeActionData) this.data;
        ArrayList arrayList = new ArrayList();
        if (compositeData != null && compositeData.actions != null && compositeData.actions.size() > 0) {
            Iterator it = compositeData.actions.iterator();
            while (it.hasNext()) {
                Action action = (Action) it.next();
                if (action != null) {
                    ArrayList requiredPermissions = action.getRequiredPermissions();
                    if (requiredPermissions != null && requiredPermissions.size() > 0) {
                        arrayList.addAll(requiredPermissions);
                    }
                }
            }
        }
        return arrayList;
    }
}
