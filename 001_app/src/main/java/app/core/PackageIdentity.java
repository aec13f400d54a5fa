/*
 * Builds a package-and-version label and keeps a static Dropbox client field that no shown code
 * assigns.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.tasks.ActionUtils;

import com.dropbox.core.v2.DbxClientV2;

public abstract class PackageIdentity {
    public static DbxClientV2 dropboxClient;

    public static String getAppVersionTag(final Context context) {
        String name = context.getPackageName();
        String versionName = "0.0.0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(name, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // If the package lookup throws, the version stays "0.0.0", giving e.g. "app.pkg-0.0.0"; a
        // lookup that succeeds with a null versionName passes that null on.
        return ActionUtils.concatThree(name, "-", versionName);
    }
}
