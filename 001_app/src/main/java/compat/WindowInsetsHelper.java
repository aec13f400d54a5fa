/*
 * Static wrappers over the WindowInsetsController appearance flags and the WindowInsets.Builder
 * setters.
 */
package compat;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public abstract class WindowInsetsHelper {

    public static void clearLightStatusBars(WindowInsetsController wic) {
        // setSystemBarsAppearance(value, mask) changes only the bits in the mask. Value 0 with the
        // light-status mask clears that flag and leaves the navigation flag as it was.
        wic.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    public static void clearLightNavigationBars(WindowInsetsController wic) {
        wic.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void setLightNavigationBars(WindowInsetsController wic) {
        // Because value and mask are the same, only the light-navigation bit is set.
        wic.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }

    public static void resetSystemBarsAppearance(WindowInsetsController wic) {
        // An empty mask changes no flag at all.
        wic.setSystemBarsAppearance(0, 0);
    }

    public static void setInsets(WindowInsets.Builder builder, int types, Insets insets) {
        builder.setInsets(types, insets);
    }

    public static void setInsetsIgnoringVisibility(WindowInsets.Builder builder, int types, Insets insets) {
        // Unlike setInsets, these insets hold even while the bars they belong to are hidden.
        builder.setInsetsIgnoringVisibility(types, insets);
    }

    public static void setVisible(WindowInsets.Builder builder, int types, boolean visibible) {
        builder.setVisible(types, visibible);
    }
}
