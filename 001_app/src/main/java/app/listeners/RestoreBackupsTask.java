/*
 * Loads the list of backup file names for the restore activity on a background thread, then
 * decides what the activity shows. doInBackground gathers names from the source the activity chose
 * (0 for the local backup folder, 1 for Dropbox, 2 for a single browsed file URI) and sorts them.
 * onPostExecute hides the progress bar, then either opens the file directly, shows a file list
 * fragment, or finishes with a message. messageResId is written in doInBackground and read in
 * onPostExecute, which AsyncTask runs afterwards.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import app.automation.ui.BackupFilesFragment;
import app.automation.ui.SortComparator;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.DropboxServices;
import app.core.AppLog;

import ixriNor.mainPackage.RestoreRulesFromBackupActivity;

import com.dropbox.core.NetworkIOException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class RestoreBackupsTask extends AsyncTask<Void, Void, ArrayList<String>> {
    public final RestoreRulesFromBackupActivity activity;
    /**
     * The message returned when no list can be shown; only the Dropbox branch replaces this
     * default.
     */
    public int messageResId = R.string.no_backups_available_for_restore;

    public RestoreBackupsTask(RestoreRulesFromBackupActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        this.activity.loadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final ArrayList<String> doInBackground(Void[] voids) {
        ArrayList<String> backupFileNames = null;
        RestoreRulesFromBackupActivity activity = this.activity;
        int source = activity.mRestoreSource;

        // backupFileNames stays null for any other source value, for unmounted storage, for a
        // missing or empty folder, and after a Dropbox failure.
        if (source == 0) {
            // Local storage
            if (AppHelpers.isExternalStorageMounted()) {
                String backupDirectory = RestoreRulesFromBackupActivity.getBackupDirectory(activity);
                File folder = new File(backupDirectory);
                if (folder.isDirectory() && folder.exists()) {
                    String[] files = folder.list();
                    if (files != null && files.length != 0) {
                        // An empty folder leaves the result null rather than an empty list;
                        // onPostExecute treats both cases the same way.
                        backupFileNames = new ArrayList();
                        Collections.addAll(backupFileNames, files);
                    }
                }
            }
        } else if (source == 1) {
            // Dropbox
            try {
                backupFileNames = DropboxServices.getFilesList();
            } catch (NetworkIOException e) {
                // A network failure gets its own message; any other error is also sent to crash
                // reporting.
                this.messageResId = R.string.dropbox_failed_no_network;
            } catch (Exception e) {
                AppUtils.logCrashlyticsError("Error fetching files list from dropbox", e);
                this.messageResId = R.string.dropbox_failed_unknown_error;
            }
        } else if (source == 2) {
            // Browsed file
            Uri fileUri = (Uri) activity.getIntent().getParcelableExtra("restore_source_file_uri");
            AppLog.debug("Restore from browsed file: " + fileUri.toString());
            backupFileNames = new ArrayList();
            // The string form of the browsed URI is the list's only entry, and onPostExecute
            // passes it on directly.
            backupFileNames.add(fileUri.toString());
        }
        if (backupFileNames != null) {
            Collections.sort(backupFileNames, new SortComparator(2));
        }
        return backupFileNames;
    }

    @Override
    public final void onPostExecute(ArrayList<String> backupFileNames) {
        super.onPostExecute(backupFileNames);
        RestoreRulesFromBackupActivity activity = this.activity;
         activity.loadingProgressBar.setVisibility(View.GONE);

        // size() is reached only for source 2, whose list always holds one entry, so this test
        // sends a browsed file straight to onBackupFileSelected and every other source to the list
        // or to the result below.
        if (activity.mRestoreSource != 2 || backupFileNames.size() != 1) {
            if (backupFileNames != null && backupFileNames.size() != 0) {
                BackupFilesFragment backupFilesFragment = new BackupFilesFragment();
                // The fragment gets the local backup folder path even when the names came from
                // Dropbox.
                backupFilesFragment.backupFolder = RestoreRulesFromBackupActivity.getBackupDirectory(activity);
                backupFilesFragment.fileNames = backupFileNames;
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.layoutRestoreRulesFromBackupFragmentsContainer, backupFilesFragment).commit();
                return;
            }
            Intent resultIntent = new Intent();
            // The caller receives RESULT_OK with the string resource id stored under
            // result_message.
            resultIntent.putExtra("result_message", this.messageResId);
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
            return;
        }
        activity.onBackupFileSelected(backupFileNames.get(0));
    }
}
