package app.ads;

import android.util.Log;

/**
 * Helpers of the reward-ads code.
 */
public final class Base64Images {

    /**
     * Logs an error of an ads SDK call: tag, the failing method and the exception.
     */
    public static void error(String tag, String method, Throwable throwable) {
        Log.e(tag, method + " failed", throwable);
    }
}
