/*
 * Abstract base for a job that computes off the main thread and hands its result back through a
 * handler; TaskRunner calls its hooks in order.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BackgroundTask {
    /**
     * Holds a main-looper Handler from the no-argument constructor, or the given Context from the
     * other one; TaskRunner casts it to Handler.
     */
    public final Object handler;

    public abstract Object compute(Object... objArr);

    public abstract int getPriority();

    public abstract void handleResult(Object obj);

    public abstract void onPreExecute();

    public void onProgress(Object... objArr) {
    }

    public BackgroundTask() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public BackgroundTask(Context context) {
        this.handler = context;
    }
}
