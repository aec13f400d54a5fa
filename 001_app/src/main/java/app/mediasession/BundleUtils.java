/*
 * Sets a non-null Bundle's class loader to the one that loaded this class, so its contents can be
 * read with it; a null bundle is ignored.
 */
package app.mediasession;

import android.os.Bundle;

public abstract class BundleUtils {
    public static void applyClassLoader(Bundle bundle) {
        if (bundle != null) {
            ClassLoader classLoader = BundleUtils.class.getClassLoader();
            bundle.setClassLoader(classLoader);
        }

    }


}
