/*
 * Drives a BackgroundTask from whatever thread runs it. Mode 0 posts onPreExecute to the task's
 * handler, computes the result on the current thread and then posts handleResult with it. Any
 * other mode calls onProgress directly with the arguments.
 */
package app.core;

import android.os.Handler;


public final class TaskRunner implements Runnable {
    public final int mode;
    public final Object[] args;
    public final BackgroundTask task;

    public TaskRunner(BackgroundTask backgroundTask, Object[] objArr, int i) {
        this.mode = i;
        this.task = backgroundTask;
        this.args = objArr;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                BackgroundTask backgroundTask = this.task;
                // The cast expects the task to have been built with the no-argument constructor,
                // which stores a main-looper Handler.
                Handler handler = (Handler) backgroundTask.handler;
                handler.post(backgroundTask::onPreExecute);
                // compute runs on the calling thread and may start before the posted onPreExecute
                // has run on the main thread.
                Object compute = backgroundTask.compute(this.args);
                handler.post(() -> backgroundTask.handleResult(compute));
                return;
            default:
                this.task.onProgress(this.args);
                return;
        }
    }
}
