/*
 * Shows a horizontal progress dialog titled with the applications-list loading string, then starts
 * a BackgroundTask2 on a new thread and hands it this activity, the dialog and two empty
 * collections. The other lifecycle methods keep AppContextHolder pointing at this activity while
 * it is resumed and report start and stop to AnalyticsReporter.
 */
package ixriNor.mainPackage;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import app.core.AnalyticsReporter;

import java.util.ArrayList;
import java.util.HashMap;


import app.listeners.BackgroundTask2;

public class BrowseApplicationActivity extends Activity {
	public static final int defaultFlag = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is stored only when none is held yet, so an existing value is
        // kept.
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = getApplicationContext();
        }

        // Initializing without value.
        final HashMap appIcons = new HashMap();
        final ArrayList appOptions = new ArrayList();

        // Initialize dialog
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.loading_applications_list);
        // Because the dialog is not cancelable, the back key can't dismiss it while the background
        // task runs.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        new Thread(new BackgroundTask2(this, progressDialog, appOptions, appIcons)).start();
    }

    @Override
    public final void onResume() {
        AppContextHolder.setCurrentActivity(BrowseApplicationActivity.this);
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        AnalyticsReporter.reportActivityStart(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        AnalyticsReporter.reportActivityStop(this);
        AppContextHolder.clearCurrentActivity(BrowseApplicationActivity.this);
    }
}
