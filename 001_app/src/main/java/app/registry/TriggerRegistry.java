package app.registry;

import ixriNor.mainPackage.AppContextHolder;

import java.util.ArrayList;

import app.core.AppLog;
import app.database.DorneRioDbHelper;
import app.trigger3.BuiltInTriggerBuilder;
import app.trigger3.ConditionRuleItem;
import app.trigger3.LocationTriggerBuilder;
import app.trigger3.TriggerDescriptor;
import app.version.Dispatcher;

/**
 * The one trigger registry: a kind-9 Dispatcher holding every trigger builder the device supports,
 * keyed by internal name. Locked builders stay registered; Dispatcher.lookup returns null for them.
 */
public final class TriggerRegistry {

    public static volatile Dispatcher instance = build();

    private TriggerRegistry() {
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
        // Both built-in builders number their types 0 to 21; 22 is the default branch.
        for (int i = 0; i <= 22; i++) {
            registry.registerBuilder(new BuiltInTriggerBuilder(i));
            registry.registerBuilder(new TriggerDescriptor(i));
        }
        registry.registerBuilder(new LocationTriggerBuilder());

        if (AppContextHolder.appContext != null) {
            ArrayList<ConditionRuleItem> pluginTriggers = DorneRioDbHelper.getAvailableTriggers(AppContextHolder.appContext);
            if (pluginTriggers != null) {
                for (ConditionRuleItem pluginTrigger : pluginTriggers) {
                    registry.registerBuilder(pluginTrigger);
                }
            }
        } else {
            AppLog.warning("TriggerRegistry: no application context, plugin triggers not registered");
        }
        return registry;
    }
}
