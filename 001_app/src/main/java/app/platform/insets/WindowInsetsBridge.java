package app.platform.insets;

import android.graphics.Insets;
import android.os.ext.SdkExtensions;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsBridge {

    // --- WindowInsetsAnimation ---

    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        // lowerBound is the smallest inset range the animation reaches and upperBound the largest.
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    public static WindowInsetsAnimation createInsetsAnimation(int insetsTypeMask, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(insetsTypeMask, interpolator, durationMillis);
    }

    public static void doNothing() {
    }

    /** Returns the SDK extension version for Android S (API 31). */
    public static int getAndroidSExtensionVersion() {
        // SdkExtensions exists only from API 30, so callers must check the platform level before
        // calling either method.
        return SdkExtensions.getExtensionVersion(31);
    }

    /** Returns the SDK extension version of the AdServices module (extension id 1000000). */
    public static int getAdServicesExtensionVersion() {
        return SdkExtensions.getExtensionVersion(1000000);
    }

}
