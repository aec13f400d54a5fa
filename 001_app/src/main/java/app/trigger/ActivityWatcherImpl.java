/*
 * Forwards activity-resume callbacks from the watcher stub to the owning trigger's usage check and
 * only logs system-dialog closing; the constructor also stores the context on that trigger.
 */
package app.trigger;

import android.content.Context;

import app.core.AppLog;
import app.watcher.ActivityWatcherStub;

public final class ActivityWatcherImpl extends ActivityWatcherStub {

    public final ApplicationStatusTrigger owner;

    public ActivityWatcherImpl(ApplicationStatusTrigger trigger, Context context) {
        trigger.context = context;
        this.owner = trigger;
    }

    public void activityResuming(int taskId) {
        this.owner.checkActivityUsage();
    }

    public void closingSystemDialogs(String reason) {
        AppLog.verbose("ActivityWatcherMonitor.closingSystemDialogs {reason=" + reason + "}");
    }
}
