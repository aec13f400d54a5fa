package app.rules;

import android.content.Context;

import app.automation.ui.DeferredAction;
import app.core.AppLog;
import app.core.BackgroundTask;
import app.registry.ActionRegistry;
import app.registry.TriggerRegistry;

import ixriNor.mainPackage.RulesManagerNew;

/**
 * A rules task run by DorneRioTaskIntentService. kind 1 refreshes all rules in the service
 * process: it stops listening, reloads the rules from the database and waits until the
 * DeferredAction that starts listening again wakes it. kind 0 refreshes the plugins in the app
 * process: the registries are rebuilt and the rules that use plugins are read again.
 */
public final class RulesTask extends BackgroundTask {
    public final int kind;
    public final Context context;

    public RulesTask(Context context, int kind) {
        super(context);
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object compute(Object... params) {
        switch (kind) {
            case 1:
                AppLog.debug("RulesTask: refreshing all rules");
                RulesManagerNew.stopListeningOnAllRules();
                synchronized (this) {
                    // A forced load always runs; its DeferredAction starts listening on the
                    // loaded rules, then notifies this task.
                    RulesManagerNew.loadRulesFromDB(context, true, new DeferredAction(this, 6));
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        AppLog.warning("RulesTask: interrupted while waiting for the rules to load");
                        return 0;
                    }
                }
                return 1;

            default:
                AppLog.debug("RulesTask: refreshing plugins");
                ActionRegistry.refresh();
                TriggerRegistry.refresh();
                RulesManagerNew.refreshRulesWithPlugins();
                return 1;
        }
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final void handleResult(Object result) {
    }

    @Override
    public final void onPreExecute() {
    }
}
