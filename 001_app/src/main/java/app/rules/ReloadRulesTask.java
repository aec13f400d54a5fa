package app.rules;

import android.content.Context;

import app.automation.ui.DeferredAction;
import app.core.AppLog;
import app.core.BackgroundTask;

import events.RefreshRulesEvent;

import ixriNor.mainPackage.RulesManagerNew;

import org.greenrobot.eventbus.EventBus;

/**
 * Reloads the rules from the database in the app process (the service changed them), then tells
 * the screens that show rules to refresh.
 */
public final class ReloadRulesTask extends BackgroundTask {
    public final Context context;

    public ReloadRulesTask(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final Object compute(Object... params) {
        AppLog.debug("ReloadRulesTask: reloading rules");
        synchronized (this) {
            // A forced load always runs; its DeferredAction (kind 0) wakes this task when done.
            RulesManagerNew.loadRulesFromDB(context, true, new DeferredAction(this, 0));
            try {
                wait();
            } catch (InterruptedException e) {
                AppLog.warning("ReloadRulesTask: interrupted while waiting for the rules to load");
                return 0;
            }
        }
        EventBus.getDefault().post(new RefreshRulesEvent(4));
        return 1;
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
