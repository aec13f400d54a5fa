package app.registry;

import ixriNor.mainPackage.AppContextHolder;

import java.util.ArrayList;

import actions.BuiltInActionBuilder;
import actions.NotificationActionBuilder;
import actions.PluginAction;
import actions.SetMobileDataAction;
import actions.StandardAction;
import app.core.AppLog;
import app.database.DorneRioDbHelper;
import app.version.Dispatcher;

/**
 * The one action registry: a kind-9 Dispatcher holding every action builder the device supports,
 * keyed by internal name. Locked builders stay registered; Dispatcher.lookup returns null for them.
 */
public final class ActionRegistry {

    public static volatile Dispatcher instance = build();

    private ActionRegistry() {
    }

    /**
     * Rebuilds the registry, so builders whose availability changed (plugins installed or removed)
     * are picked up.
     */
    public static Dispatcher refresh() {
        Dispatcher registry = build();
        instance = registry;
        return registry;
    }

    public static void reset() {
        refresh();
    }

    private static Dispatcher build() {
        Dispatcher registry = new Dispatcher(9);
        // BuiltInActionBuilder numbers its types 0 to 28, 29 is its default branch;
        // StandardAction numbers 0 to 4, 5 is its default branch.
        for (int i = 0; i <= 29; i++) {
            registry.registerBuilder(new BuiltInActionBuilder(i));
        }
        for (int i = 0; i <= 5; i++) {
            registry.registerBuilder(new StandardAction(i));
        }
        registry.registerBuilder(new SetMobileDataAction());
        registry.registerBuilder(new NotificationActionBuilder());

        if (AppContextHolder.appContext != null) {
            ArrayList<PluginAction> pluginActions = DorneRioDbHelper.getAvailableActions(AppContextHolder.appContext);
            if (pluginActions != null) {
                for (PluginAction pluginAction : pluginActions) {
                    registry.registerBuilder(pluginAction);
                }
            }
        } else {
            AppLog.warning("ActionRegistry: no application context, plugin actions not registered");
        }
        return registry;
    }
}
