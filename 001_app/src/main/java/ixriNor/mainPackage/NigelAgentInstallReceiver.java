/*
 * Watches package install and removal broadcasts for the agent package. An install creates the
 * single NigelServiceManager instance if none exists and the package is confirmed installed. A
 * removal that is not part of an update stops it. Any exception is logged rather than thrown.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppUtils;
import app.core.AppLog;
import app.core.NigelServiceManager;


public class NigelAgentInstallReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        try {
            // Set every time here, replacing any context already stored.
            AppContextHolder.appContext = context.getApplicationContext();
            if (intent != null && intent.getData() != null) {
                // The data string has the form package:<name>, so removing the prefix leaves the
                // bare package name.
                String packageName = intent.getDataString().replaceAll("package:", "");
                if (packageName != null && "com.lorlara.dornerio.nigelagent".equals(packageName)) {
                    if (Intent.ACTION_PACKAGE_ADDED.compareTo(intent.getAction()) == 0) {
                        Context applicationContext = context.getApplicationContext();
                        // Create the agent manager once, only when the agent is installed
                        synchronized (NigelServiceManager.class) {
                            if (NigelServiceManager.instance == null
                                    && AppUtils.isPackageInstalled(applicationContext, "com.lorlara.dornerio.nigelagent")) {
                                NigelServiceManager.instance = new NigelServiceManager(applicationContext);
                            }
                        }
                    } else if (Intent.ACTION_PACKAGE_REMOVED.compareTo(intent.getAction()) == 0 &&
                            !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        // EXTRA_REPLACING is true when the removal is part of an update, so
                        // updates leave the manager running.
                        NigelServiceManager.stop(context.getApplicationContext());
                    }
                }
            }
        } catch (Exception ex){
            AppLog.log(LogServices.LogSeverity.Error, "Error handling install/uninstall of Nigel agent", ex);
        }

    }
}
