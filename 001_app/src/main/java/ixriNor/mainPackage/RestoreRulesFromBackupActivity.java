/*
 * Restores rules from a backup, picking where backups come from by a restore source number: 0 is
 * external storage, 2 is a single backup opened by deep link, and -1 means none was given.
 * onCreate reads the source from saved state or from the launching intent. It then either opens
 * the deep-linked file directly or starts RestoreBackupsTask to look for backup files.
 * onBackupFileSelected replaces the container with a RestoreRulesFragment for the chosen file.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices;

import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import ui.BackupFileSelectionListener;
import ui.RestoreActivityCallbacks;
import app.automation.ui.RestoreRulesFragment;

import app.listeners.RestoreBackupsTask;

import app.core.AppUtils;
import app.core.AppUtils3;
import app.core.AppLog;

public class RestoreRulesFromBackupActivity extends BaseActivity implements BackupFileSelectionListener, RestoreActivityCallbacks {

    public FrameLayout fragmentsContainer;
    public ProgressBar loadingProgressBar;

    /**
     * Holds -1 until a source is read, and is kept across recreation through onSaveInstanceState.
     */
    public int mRestoreSource = -1;

    /**
     * Only source 0 has a directory, the app's external files dir followed by "/DorneRio/Backups";
     * every other source yields an empty string.
     */
    static public String getBackupDirectory(RestoreRulesFromBackupActivity act) {
        String backupDirectory = "";
        // Source 0 is the external storage.
        if (act.mRestoreSource == 0)
            backupDirectory = act.getExternalFilesDir(null) + "/DorneRio/Backups";
        return backupDirectory;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContextHolder.setCurrentActivity(this);
        AppUtils.applyLocale(this);

        // Cancelled is set first, so leaving early, including the finish below, reports no restore
        // to the caller unless a later step sets another result.
        setResult(RESULT_CANCELED);
        setContentView(DorneRio.mainPackage.R.layout.activity_restore_rules);
        fragmentsContainer = findViewById(DorneRio.mainPackage.R.id.layoutRestoreRulesFromBackupFragmentsContainer);

        loadingProgressBar = findViewById(DorneRio.mainPackage.R.id.pgbLoadingBackupFilesList);

        // On recreation only the source is restored here; neither the deep-link file nor the
        // search task is started again.
        if (savedInstanceState != null)
            mRestoreSource = savedInstanceState.getInt("restore_source", -1);
        else if (getIntent() != null) {
            Uri intentExtra = getIntent().getData();
            if (intentExtra != null) {
                // Deep link to a specific backup.
                mRestoreSource = 2;
                onBackupFileSelected(intentExtra.toString());
            } else {
                mRestoreSource = getIntent().getIntExtra("restore_source", -1);
                // Start searching for backup files in the selected source.
                new RestoreBackupsTask(RestoreRulesFromBackupActivity.this).execute();
            }
        }

        // Also reached when the intent was null or the extra was missing, since both leave the
        // source at -1.
        if (mRestoreSource == -1) {
            AppLog.log(LogServices.LogSeverity.Warning, "No restore source found for RestoreRulesFromBackupActivity");
            finish(); // Can't restore sans source.
        }

        AppUtils3.isLorrivia();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save restore source.
        outState.putInt("restore_source", mRestoreSource);
    }

    @Override
    public final void onBackupFileSelected(String file){
        AppLog.debug("onBackupFileSelected() called with: mRestoreSource = [" + mRestoreSource + "], fileFullPath = [" + file + "]");
        // The deep-link case has no list screen beneath it, so its fragment is not put on the back
        // stack and back leaves the activity. After a pick from the list, back pops the fragment
        // instead.
        boolean addToBackStack = !(mRestoreSource == 2);
        // A null file leaves the screen unchanged.
        if (file != null) {
            RestoreRulesFragment restoreFragment = new RestoreRulesFragment();
            restoreFragment.restoreSource = mRestoreSource;
            restoreFragment.backupFileName = file;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .replace(DorneRio.mainPackage.R.id.layoutRestoreRulesFromBackupFragmentsContainer, restoreFragment);
            if (addToBackStack)
                transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
