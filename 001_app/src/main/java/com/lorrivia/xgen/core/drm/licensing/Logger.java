/*
 * Static wrappers over android.util.Log and printStackTrace that write only while debugMode is ON.
 * All four levels share one fixed tag string.
 */
package com.lorrivia.xgen.core.drm.licensing;

import android.util.Log;

public class Logger {

    /**
     * The logging calls below pass their own tag string, not this constant.
     */
    public static final String TAG = Logger.class.getSimpleName();

    /**
     * Private, with no method here that changes it, so every call logs.
     */
    private static DebugMode debugMode = DebugMode.ON;

    public static void debug(String message) {
        if (debugMode == DebugMode.ON) {
            Log.d("DRM_DEBUG_138", message);
        }
    }

    public static void error(String message) {
        if (debugMode == DebugMode.ON) {
            Log.e("DRM_DEBUG_138", message);
        }
    }

    public static void info(String message) {
        if (debugMode == DebugMode.ON) {
            Log.i("DRM_DEBUG_138", message);
        }
    }

    public static final void warn(String message) {
        if (debugMode == DebugMode.ON) {
            Log.w("DRM_DEBUG_138", message);
        }
    }

    public static void logException(Exception error) {
        if (debugMode == DebugMode.ON) {
            error.printStackTrace();
        }
    }

    /**
     * This overload accepts Errors as well, such as the NoClassDefFoundError that ServiceType
     * passes in.
     */
    public static void logException(Throwable error) {
        if (debugMode == DebugMode.ON) {
            error.printStackTrace();
        }
    }
}
