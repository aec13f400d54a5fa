/*
 * Catches uncaught throwables for an ActivityRecognitionTrigger owner. A SecurityException whose
 * message contains the invalid API key text makes the handler wait one second and call the owner's
 * connectClient again, with the shared static triggerCount allowing five such retries. After that
 * it logs the error, resets the counter and switches the owner from play listening to Intel
 * listening. Every other throwable goes to the handler this one replaced, if there is one.
 */
package app.trigger;

import android.graphics.Color;

import app.core.AppUtils;
import app.core.AppUtils3;

/**
 * Handles the "Invalid API Key" security exception of activity recognition: retries connecting
 * a few times, then falls back to the Intel API
 */
public final class ActivityRecognitionExceptionHandler implements Thread.UncaughtExceptionHandler {


    public ActivityRecognitionExceptionHandler(final ActivityRecognitionTrigger owner,
                                               final Thread.UncaughtExceptionHandler previousHandler) {
        this.owner = owner;
        this.previousHandler = previousHandler;
    }

    @Override
    public final void uncaughtException(final Thread thread, final Throwable exception) {
        if (exception instanceof SecurityException && exception.getMessage() != null
                && exception.getMessage().contains("Invalid API Key for package")) {
            // Post-increment compares the old value, so counts 0 to 4 retry and the sixth matching
            // exception falls back.
            if (ActivityRecognitionTrigger.triggerCount++ < 5) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // ignore
                }
                owner.connectClient(owner.googleApiClient);
            } else {
                // Fall back to intel API
                if (AppUtils3.isDebugMode()) {
                    owner.logRecord("Activity recognition security exception bug. Using Intel fallback", Color.RED, false);
                }
                AppUtils.logCrashlyticsError("Activity recognition security exception bug. Using Intel fallback", (Exception) exception);
                // Reset so a later burst of the same exception again gets five retries.
                ActivityRecognitionTrigger.triggerCount = 0;
                owner.playListening = false;
                owner.intelListening = true;
            }
        } else {
            // Delegate to the previous handler
            if (this.previousHandler != null) {
                previousHandler.uncaughtException(thread, exception);
            }
        }
    }

    public final ActivityRecognitionTrigger owner;
    public final Thread.UncaughtExceptionHandler previousHandler;

}
