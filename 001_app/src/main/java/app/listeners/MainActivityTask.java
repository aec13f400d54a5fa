/*
 * Runs a MainActivity job as a Runnable, chosen by the action code fixed at construction. Each
 * code makes one call into the activity or a helper. The exception is the update check, which
 * makes a web request and may post an update dialog to the UI thread.
 */
package app.listeners;

import DorneRio.Services.LogServices;

import app.core.ActivityLauncher;
import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.DialogRunnable;
import app.core.AppLog;
import app.version.Dispatcher;

import ixriNor.mainPackage.MainActivity;

import org.json.JSONObject;

/**
 * Action 0 launches through ActivityLauncher, 1 checks for an update, 2 restores from Dropbox, and any
 * other code backs up to Dropbox.
 */
public final class MainActivityTask implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                new ActivityLauncher((Dispatcher) null).launch(this.activity);
                return;
            case 1:

                MainActivity activity = this.activity;
                // The update check runs only while AppUtils.rtlFixEnabled is false, and it reads
                // that value under a lock on the same object.
                synchronized (AppUtils.rtlFixEnabled) {
                    if (!AppUtils.rtlFixEnabled) {
                        try {
                            // The request sends name and value pairs for the free flag, the store
                            // name and this build's version code.
                            JSONObject webGetJsonSafe = AppUtils.webGetJsonSafe("AppServices", "checkDorneRioUpdate", 0, 0, "IsFree", String.valueOf(AppUtils3.isFreeVersion()), "Market", AppUtils3.getStoreName(), "VersionCode", String.valueOf(AppUtils3.getAppVersionCode(activity)));
                            // A null response, or one without a true HasUpdate, ends the check
                            // with only nothing shown.
                            if (webGetJsonSafe != null && webGetJsonSafe.optBoolean("HasUpdate", false)) {
                                LogServices.LogSeverity severity = LogServices.LogSeverity.Info;
                                AppLog.log(severity, "Update is available for download. Trying to show update dialog");
                                // The dialog is posted only while the activity exists and its
                                // window decor view is shown on screen.
                                if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null && activity.getWindow().getDecorView().isShown()) {
                                    AppLog.log(severity, "Update is available for download. Show update dialog");
                                    // runOnUiThread puts the DialogRunnable on the UI thread,
                                    // where Android requires dialogs to be shown.
                                    activity.runOnUiThread(new DialogRunnable(activity, 0));
                                }
                            }
                        } catch (Exception e) {
                            // Any failure is logged and swallowed, and the user sees nothing.
                            AppLog.logException(LogServices.LogSeverity.Error, "Error checking for updated version", e);
                        }
                    }
                }
                return;
            case 2:
                this.activity.startRestoreActivity(1);
                return;
            default:
                this.activity.backupRulesToDropbox();
                return;
        }
    }
}
