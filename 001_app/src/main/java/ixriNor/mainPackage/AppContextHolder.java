package ixriNor.mainPackage;

import android.app.Activity;
import android.content.Context;

/**
 * The application context, set when the process starts, and the activity now in front, set by
 * each activity as it resumes and cleared as it stops.
 */
public class AppContextHolder {

    public static Context appContext;
    private static Activity currentActivity;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void clearCurrentActivity(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The context to use when no application context is set: the activity in front. */
    public static Context getAltContext() {
        return currentActivity;
    }
}
