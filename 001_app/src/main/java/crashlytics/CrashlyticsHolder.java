/*
 * Wraps a CrashHandler as a component fetched from the default ComponentRegistry and forwards each
 * non-null exception as queued work on that handler's default task queue.
 */
package crashlytics;

import android.util.Log;

import components.ComponentRegistry;

import crash.CrashHandler;

import util.dispatch.BinaryDispatchRunnable;

public final class CrashlyticsHolder {
  public final CrashHandler core;

  public CrashlyticsHolder(CrashHandler core) {
    this.core = core;
  }

  /**
   * Throws NullPointerException when no instance is registered, so callers never get null back and
   * need no null check.
   */
  public static CrashlyticsHolder getInstance() {
    CrashlyticsHolder instance =
        (CrashlyticsHolder)
            ComponentRegistry.getDefault().get(CrashlyticsHolder.class);
    if (instance == null) {
      throw new NullPointerException("FirebaseCrashlytics component is not present.");
    }
    return instance;
  }

  /** Records the given exception; a null value is logged and ignored. */
  public final void recordException(Throwable throwable) {
    if (throwable == null) {
      Log.w("FirebaseCrashlytics", "A null value was passed to recordException. Ignoring.", null);
      return;
    }

    core.taskQueues.defaultQueue.submit(new BinaryDispatchRunnable(13, core, throwable));
  }
}
