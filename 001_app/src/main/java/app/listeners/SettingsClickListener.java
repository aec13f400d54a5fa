/*
 * Click handler for several settings buttons, one instance per mode. Depending on the mode it
 * opens the system request to keep Wi-Fi scanning available, calls SettingsHelper.launch, shows
 * the languages dialog, exports the app database to external storage, or sends a rule
 * recommendation request in the background.
 */
package app.listeners;

import DorneRio.Services.LogServices;

import android.content.Intent;
import android.view.View;

import ixriNor.mainPackage.SettingsActivity;

import app.core.AppHelpers;
import app.core.AppLog;
import app.settings.SettingsHelper;
import app.tasks.BackgroundTask2;

public final class SettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SettingsActivity settings = activity;
        switch (mode) {
            case 0:
                // Request code 16 identifies the reply in the activity's onActivityResult.
                settings.startActivityForResult(new Intent("android.net.wifi.action.REQUEST_SCAN_ALWAYS_AVAILABLE"), 16);
                break;
            case 1:
                SettingsHelper.launch(settings, true, -1);
                break;
            case 2:
                SettingsActivity.showLanguagesDialog(settings);
                break;
            case 3:
                try {
                    if (AppHelpers.isExternalStorageMounted()) {
                        // The source is the app's database named dornerio, resolved through the
                        // application context.
                        String srcFile = settings.getApplicationContext().getDatabasePath("dornerio").getAbsolutePath();
                        // Target is the app's external files directory plus
                        // /DorneRio/Export/dornerio.db.
                        String exportedFilename = settings.getExternalFilesDir(null) + "/DorneRio/Export/dornerio.db";
                        // Copies with AppHelpers.copyWithDd; any exception from the copy or the
                        // path lookup lands in the catch below and is shown in a toast with its
                        // message.
                        AppHelpers.copyWithDd(srcFile, exportedFilename);
                        AppHelpers.showToastMessage(settings, "DB Exported to " + exportedFilename, false);
                    } else {
                        // Without mounted external storage nothing is copied, and the warning is
                        // both logged and shown.
                        AppLog.log(LogServices.LogSeverity.Warning, "External storage is unavailable. can't export DB to SD card");
                        AppHelpers.showToastMessage(settings, "External storage is unavailable. can't export DB to SD card", false);
                    }
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error exporting DB file to SD card", e);
                    AppHelpers.showToastMessage(settings, "Error exporting DB file to SD card (" + e.getMessage() + ")", false);
                }
                break;
            default:
                // Any mode from 4 up, or a negative one, ends here. The task runs on a new thread
                // and the toast shows at once, so it confirms only that the request was started,
                // not that it succeeded.
                new Thread(new BackgroundTask2(this, 5)).start();
                AppHelpers.showToastMessage(settings, "Rule recommendation request sent", false);
                break;
        }
    }
}
