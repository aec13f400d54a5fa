package app.compat;

import android.app.Activity;

/**
 * Lets an activity show over the lock screen and turn the screen on (API 27+).
 */
public final class ScreenWakeHelper {

    private ScreenWakeHelper() {
    }

    public static void showWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
        activity.setTurnScreenOn(true);
    }
}
