/*
 * Runs one of two UI steps for a BackgroundTask2, picked by the mode fixed at construction. Mode 0
 * advances a progress dialog by one step. Any other mode opens an application picker dialog built
 * from the task's list and map.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import ixriNor.mainPackage.BrowseApplicationActivity;

import java.util.ArrayList;
import java.util.Map;

public final class BrowseDialogTask implements Runnable {
    public final BackgroundTask2 listener;
    public final int mode;

    public BrowseDialogTask(BackgroundTask2 backgroundTask2, int i) {
        this.mode = i;
        this.listener = backgroundTask2;
    }

    @Override
    public final void run() {
        BackgroundTask2 backgroundTask2 = this.listener;
        switch (this.mode) {
            case 0:
                // Mode 0 treats the task's listener as a ProgressDialog, so each run moves it one
                // step, for example from 4 to 5.
                ProgressDialog progressDialog = (ProgressDialog) backgroundTask2.listener;
                progressDialog.setProgress(progressDialog.getProgress() + 1);
                return;
            default:
                BrowseApplicationActivity browseApplicationActivity = (BrowseApplicationActivity) backgroundTask2.target;
                int i = BrowseApplicationActivity.defaultFlag;
                AlertDialog.Builder builder = new AlertDialog.Builder(browseApplicationActivity);
                builder.setTitle(R.string.select_application);
                ArrayList arrayList = (ArrayList) backgroundTask2.payload;
                Map map = (Map) backgroundTask2.extra;
                // The adapter and the click listener get the same list and map objects, and
                // cancelling the dialog goes to DialogCancelListener with code 0.
                builder.setAdapter(new AppListAdapter(browseApplicationActivity, browseApplicationActivity, arrayList, map, arrayList), new DialogClickListener(browseApplicationActivity, arrayList, map, 0));
                builder.setOnCancelListener(new DialogCancelListener(browseApplicationActivity, 0));
                builder.create().show();
                return;
        }
    }
}
