/*
 * Builds and shows one of two dialogs for an activity, picked by an integer mode fixed at
 * construction.
 */
package app.core;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import app.automation.ui.DialogClickHandler;
import app.defaults.DefaultRulesHolder;

/**
 * Post this to the activity's UI thread. Mode 0 shows the update-available dialog. Any other mode
 * shows the loading-rules progress dialog, kept in DefaultRulesHolder.loadingDialog.
 */
public final class DialogRunnable implements Runnable {
    public final int mode;
    public final Activity activity;

    public DialogRunnable(Activity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                // The positive button hands this runnable to DialogClickHandler with code 4, and
                // the negative one uses app.automation.ui.DialogDismissListener with code 6; the
                // listener set on the next line is this package's own DialogDismissListener.
                Dialog create = builder.setTitle(R.string.update_available_title).setMessage(R.string.update_available_message).setPositiveButton(R.string.update_available_update_button, new DialogClickHandler(this, 4)).setNegativeButton(R.string.update_available_later_button, new app.automation.ui.DialogDismissListener(6)).create();
                create.setOnDismissListener(new DialogDismissListener());
                // The shared AppUtils.rtlFixEnabled flag is set before show, so it stays set even
                // when show fails.
                AppUtils.rtlFixEnabled = Boolean.TRUE;
                // Any exception from show is swallowed, and the dialog is then simply not
                // displayed.
                try {
                    create.show();
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                Context context = this.activity;
                DefaultRulesHolder.loadingDialog = new ProgressDialog(context);
                // The dialog is non-cancelable and indeterminate, so it stays up until code
                // holding DefaultRulesHolder.loadingDialog dismisses it; each run replaces the
                // previous reference.
                DefaultRulesHolder.loadingDialog.setCancelable(false);
                DefaultRulesHolder.loadingDialog.setIndeterminate(true);
                DefaultRulesHolder.loadingDialog.setTitle(R.string.progress_loading_rules_title);
                DefaultRulesHolder.loadingDialog.setMessage(context.getString(R.string.progress_loading_rules_message));
                DefaultRulesHolder.loadingDialog.show();
                return;
        }
    }
}
