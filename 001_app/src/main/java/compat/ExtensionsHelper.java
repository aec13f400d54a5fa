/*
 * Static wrappers around three platform calls: the SDK extension version, the light status bar
 * appearance and the history of process exits.
 */
package compat;

import android.app.ActivityManager;
import android.os.ext.SdkExtensions;
import android.view.WindowInsetsController;

import java.util.List;

public abstract class ExtensionsHelper {

    public static int getExtensionVersion() {
        // Asks for the extension level of SDK 30, which is Android R.
        return SdkExtensions.getExtensionVersion(30);
    }

    public static void setLightStatusBars(WindowInsetsController wic) {
        wic.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static List getHistoricalProcessExitReasons(ActivityManager am) {
        // A null package means this app's own package, pid 0 matches every process and maxNum 0
        // returns every recorded reason.
        return am.getHistoricalProcessExitReasons(null, 0, 0);
    }
}
