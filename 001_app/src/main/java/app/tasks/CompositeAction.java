/*
 * Groups an ordered list of child actions, held in CompositeActionData, and presents them as a
 * single action. Each override walks that same list in order and treats missing data, a null list
 * or an empty list as nothing to do. Every method except getDisplayName skips null entries. run
 * performs each supported child in turn, the permission and required-app getters merge what the
 * children report, and flattenActions unwinds nested groups. Results are rebuilt on every call and
 * nothing is cached, so edits to the list show up on the next call.
 */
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

public final class CompositeAction extends Action {
    @Override
    public final int getTitleResId() {
        return R.string.action_display_name_composite_action;
    }

    @Override
    public final String getDisplayName() {
        CompositeActionData compositeData = (CompositeActionData) this.data;
        boolean hasActions = true;
        // Null data, a null list and an empty list all fall back to the default description, never
        // to an empty string.
        if (compositeData == null || compositeData.actions == null || compositeData.actions.size() <= 0) {
            hasActions = false;
        }
        String description = "";
        if (hasActions) {
            Iterator it = compositeData.actions.iterator();
            while (it.hasNext()) {
                Action action = (Action) it.next();
                // The separator is added only once description is non-empty, so a first child
                // with an empty name adds none.
                if (description.length() > 0) {
                    description = description.concat(";\n");
                }
                if (action != null) {
                    // Names are joined in list order with ";\n" between them, so children named
                    // "A" and "B" give "A;\nB". A null child contributes the unsupported-action
                    // text rather than being skipped.
                    description = ActionUtils.newBuilder(description).append(action.getDisplayName()).toString();
                } else {
                    description = ActionUtils.newBuilder(description).append(AppHelpers.getStringResource(R.string.unsupported_action_description)).toString();
                }
            }
        } else {
            description = AppHelpers.getStringResource(R.string.action_desc_composite_action_default);
        }
        return description;
    }

    @Override
    public final SerializableData createData() {
        // The list starts empty but non-null, so a fresh composite shows the default description
        // and runs nothing.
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
            // Children run one after another with no extra input. A child that throws
            // ActionFailedException is logged and the loop moves on. Any other exception leaves
            // run and skips the remaining children.
            Iterator it = compositeData.actions.iterator();
            while (it.hasNext()) {
                Action action = (Action) it.next();
                if (action != null) {
                    String internalName = action.getInternalName();
                    // A child whose internal name the registry does not report as available is
                    // logged as a warning and not run.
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
        ArrayList allPermissions = new ArrayList();
        // Child lists are appended as they are, so a permission needed by two children appears
        // twice. A child returning null adds nothing.
        if (!(compositeData == null || compositeData.actions == null || compositeData.actions.size() <= 0)) {
            Iterator it = compositeData.actions.iterator();
            while (it.hasNext()) {
                Action action = (Action) it.next();
                if (action != null) {
                    ArrayList permissions = action.getPermissions();
                    if (permissions != null) {
                        allPermissions.addAll(permissions);
                    }
                }
            }
        }
        return allPermissions;
    }

    // Collects the actions of nested composite actions into one flat list
    public final ArrayList flattenActions() {
        CompositeActionData compositeData = (CompositeActionData) this.data;
        ArrayList flattened = new ArrayList();
        if (!(compositeData == null || compositeData.actions == null || compositeData.actions.size() <= 0)) {
            Iterator it = compositeData.actions.iterator();
            while (it.hasNext()) {
                Action action = (Action) it.next();
                if (action != null) {
                    if (CompositeAction.class.isInstance(action)) {
                        // Recursion is depth-first, so a nested group's children take its place in
                        // order: [A, [B, C], D] flattens to [A, B, C, D]. Null entries are dropped
                        // at every level.
                        flattened.addAll(((CompositeAction) action).flattenActions());
                    } else {
                        flattened.add(action);
                    }
                }
            }
        }
        return flattened;
    }

    @Override
    public final ArrayList getRequiredApps() {
        boolean hasActions;
        // Unlike the other getters, this one catches any exception, logs it and returns null.
        // Callers must therefore handle null as well as an empty list.
        try {
            CompositeActionData compositeData = (CompositeActionData) this.data;
            ArrayList requiredApps = new ArrayList();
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
                        ArrayList childRequiredApps = action.getRequiredApps();
                        // Null or empty child results are skipped, and duplicates across children
                        // are kept.
                        if (childRequiredApps != null && childRequiredApps.size() > 0) {
                            requiredApps.addAll(childRequiredApps);
                        }
                    }
                }
            }
            return requiredApps;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error getting required apps for CompositeAction", e);
            return null;
        }
    }

    @Override
    public final ArrayList getRequiredPermissions() {
        CompositeActionData compositeData = (CompositeActionData) this.data;
        // Missing data or an empty list gives an empty list rather than null. Child results are
        // concatenated in list order, with duplicates kept.
        ArrayList allRequiredPermissions = new ArrayList();
        if (compositeData != null && compositeData.actions != null && compositeData.actions.size() > 0) {
            Iterator it = compositeData.actions.iterator();
            while (it.hasNext()) {
                Action action = (Action) it.next();
                if (action != null) {
                    ArrayList requiredPermissions = action.getRequiredPermissions();
                    if (requiredPermissions != null && requiredPermissions.size() > 0) {
                        allRequiredPermissions.addAll(requiredPermissions);
                    }
                }
            }
        }
        return allRequiredPermissions;
    }
}
