package app.subscription;

import app.core.ActivityLauncher;
import app.core.AppLog;
import app.version.Dispatcher;
import ixriNor.mainPackage.UnlockFeaturesActivity;

/**
 * Main-thread step chosen by kind: 0 the Lorvivel service answered a subscriptions request of
 * owner (an ActivityLauncher) with an error code; 1 shows the fetched points (value) on the unlock
 * features screen held by owner (a Dispatcher).
 */
public final class PollTimerTask implements Runnable {
    public final Object owner;
    public final int value;
    public final int kind;

    public PollTimerTask(Object owner, int value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AppLog.warning("Lorvivel subscriptions request failed {code=" + this.value
                        + ", event=" + ((ActivityLauncher) this.owner).subscribedId + "}");
                return;
            default:
                ((UnlockFeaturesActivity) ((Dispatcher) this.owner).target).setPointsDisplay(this.value);
        }
    }
}
