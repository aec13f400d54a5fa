/*
 * Reacts to package install and removal broadcasts by asking PluginsServices to refresh plugins
 * for the package name taken from the intent's "package:" data string. A removal flagged with
 * EXTRA_REPLACING is part of an update and is ignored, because the system also sends an added
 * broadcast for the new version.
 */
package ixriNor.mainPackage;

import DorneRio.Services.PluginsServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppLog;

/**
 * A receiver that handles refresh of plugins when packages change.
 */
public class RefreshPluginsReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (AppContextHolder.appContext == null)
            AppContextHolder.appContext = context.getApplicationContext();

        AppLog.debug("RefreshPluginsReceiver: " + intent.toString());
        // Refresh plugins of the added or removed package.
        if (Intent.ACTION_PACKAGE_ADDED.compareTo(intent.getAction()) == 0) {
            if (intent.getDataString() != null) {
                String packageName = intent.getDataString().replaceAll("package:", "");
                AppLog.info("Package " + packageName + " added/replaced. Checking for available plugins...");
                PluginsServices.refreshPlugin(packageName);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.compareTo(intent.getAction()) == 0) {
            // Remove plugins only if a package was really removed (and not replaced).
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                if (intent.getDataString() != null) {
                    String packageName = intent.getDataString().replaceAll("package:", "");
                    AppLog.info("Package " + packageName + " removed. Removing package plugins...");
                    // Removal uses the same refreshPlugin call as installation, with the package
                    // name as the only input either way.
                    PluginsServices.refreshPlugin(packageName);
                }
            }
        }
    }
}
