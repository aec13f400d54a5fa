/*
 * Loads a rules backup off the main thread and fills RestoreRulesFragment with the parsed rules.
 * onPreExecute swaps the content for a progress bar. doInBackground optionally downloads the file
 * from Dropbox, reads and migrates its text, and writes fragment.backupFileName and
 * fragment.rules. onPostExecute runs on the main thread and turns the returned exception and the
 * rules field into one of three outcomes: leave the screen with a message, or show the list with
 * an adapter built on this task.
 */
package app.automation.ui;

import DorneRio.mainPackage.R;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ixriNor.mainPackage.RestoreRulesFromBackupActivity;

import com.dropbox.core.NetworkIOException;

import java.io.File;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.DropboxServices;
import app.core.AppLog;

import rules.RuleListUtils;

public final class RestoreRulesTask extends AsyncTask<Void, Void, Exception> {
    public final Bundle savedState;

    public final RestoreRulesFragment fragment;

    public RestoreRulesTask(RestoreRulesFragment fragment, Bundle saved) {
        this.savedState = saved;
        this.fragment = fragment;
    }

    @Override
    public void onPreExecute() {
        fragment.contentLayout.setVisibility(View.GONE);
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public Exception doInBackground(Void... params) {
        // Source 1 fetches the backup from Dropbox first; on success backupFileName is replaced by
        // the downloaded file's absolute path, so the read below opens the local copy, while a
        // null file leaves the name unchanged.
        if (fragment.restoreSource == 1) {
            try {
                File file = DropboxServices.downloadFile(fragment.getContext(), fragment.backupFileName);
                if (file != null){
                    fragment.backupFileName = file.getAbsolutePath();
                }
            } catch (NetworkIOException e) {
                // A network failure is returned without logging so onPostExecute can show the
                // no-network message; any other download failure is logged and returned as well.
                return e;
            } catch (Exception e) {
                AppUtils.logCrashlyticsError("Error downloading backup file from dropbox",e);
                return e;
            }
        }

        String data;
        try {
            // Source 2 treats backupFileName as a content URI and decompresses the stream with
            // InflaterInputStream; any other source reads backupFileName as a file path.
            if (fragment.restoreSource == 2)
                data = AppHelpers.readStream(new InflaterInputStream(fragment.getContext().getContentResolver().openInputStream(Uri.parse(fragment.backupFileName))));
            else
                data = AppHelpers.readFileToString(fragment.backupFileName, true);
        } catch (IOException e) {
            // A read failure is not returned as an exception: rules is set to null, and
            // onPostExecute then shows the generic restore-failed message.
            AppLog.warning("Error reading rules from backup file [" + fragment.backupFileName + "]");
            fragment.rules = null;
            return null;
        }

        // Migration runs before the tag search, so the search works on the converted text.
        if (AppHelpers.rulesFileNeedsMigration(data))
            data = AppHelpers.migrateRulesFile(data);
        // Text before the first <Rule> tag is dropped before parsing, and an empty string is
        // parsed when the tag is absent; for example "<Backup><Rule>a</Rule>" gives index 8 and
        // parses "<Rule>a</Rule>".
        int ruleStart = data.indexOf("<Rule>");
        fragment.rules = RuleListUtils.parseRules(ruleStart > -1 ? data.substring(ruleStart) : "");

        return null;
    }

    @Override
    public void onPostExecute(final Exception exception) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.contentLayout.setVisibility(View.VISIBLE);
        if (exception != null) {
            // Each failure branch pops the back stack to leave this screen and shows a snackbar on
            // the activity's container; the context is cast to RestoreRulesFromBackupActivity, so
            // the fragment must be hosted there.
            if (exception instanceof NetworkIOException) {
                RestoreRulesFromBackupActivity activity = (RestoreRulesFromBackupActivity) fragment.getContext();
                activity.getSupportFragmentManager().popBackStack();
                AppHelpers.showSnackbar(((RestoreRulesFromBackupActivity) fragment.getContext()).fragmentsContainer, R.string.dropbox_failed_no_network);
            } else if (fragment.restoreSource == 1) {
                RestoreRulesFromBackupActivity activity = (RestoreRulesFromBackupActivity) fragment.getContext();
                activity.getSupportFragmentManager().popBackStack();
                AppHelpers.showSnackbar(activity.fragmentsContainer, R.string.dropbox_failed_unknown_error);
            }
        } else if (fragment.rules == null) {
            // No exception but null rules means the backup could not be read.
            RestoreRulesFromBackupActivity activity = (RestoreRulesFromBackupActivity) fragment.getContext();
            activity.getSupportFragmentManager().popBackStack();
            AppHelpers.showSnackbar(activity.fragmentsContainer, R.string.restore_rules_failed);
        } else {
            // create the list of checked items
            if (this.savedState == null && fragment.rules.size() > 0) {
                // On a fresh start every rule begins checked, e.g. 3 rules give {true, true,
                // true}; with saved state the existing flags are left as they are.
                fragment.checkedRules = new boolean[fragment.rules.size()];
                for (int i = 0; i < fragment.checkedRules.length; i++)
                    fragment.checkedRules[i] = true;
            }
            // The adapter reads rules and checkedRules through this task's fragment reference.
            fragment.rulesList.setAdapter(new RestoreRulesAdapter(this));
            if (this.savedState != null) {
                RecyclerView.LayoutManager layoutManager = fragment.rulesList.getLayoutManager();
                // With saved state, the layout manager state stored under "list_state" is
                // reapplied after the new adapter is attached.
                Object saved = this.savedState.getParcelable("list_state");
                layoutManager.onRestoreInstanceState((Parcelable) saved);
            }
        }
    }

}
