package com.lorvivel.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * Whether the package is installed on the device.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
