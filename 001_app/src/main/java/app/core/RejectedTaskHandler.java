/*
 * Handles tasks that a ThreadPoolExecutor refuses, with behaviour chosen by the constructor mode.
 * In every mode the rejected task is dropped without running and nothing is thrown to the
 * submitter. It is only logged: as a debug marker, as a reported error about the
 * activity-recognition queue, or as a verbose location-request note.
 */
package app.core;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class RejectedTaskHandler implements RejectedExecutionHandler {
    public final int mode;

    public RejectedTaskHandler(int i) {
        this.mode = i;
    }

    @Override // java.util.concurrent.RejectedExecutionHandler
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        switch (this.mode) {
            case 0:
                AppLog.debug("a23");
                return;
            case 1:
                AppUtils.logCrashlyticsError("Too many tasks are waiting in Activity Recognition Trigger [10]", new RejectedExecutionException("Too many tasks are waiting in Activity Recognition Trigger [10]"));
                return;
            default:
                AppLog.verbose("Rejecting location request");
                return;
        }
    }
}
