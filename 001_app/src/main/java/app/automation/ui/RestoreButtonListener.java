package app.automation.ui;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.AlertDialog;
import android.view.View;

import app.core.AppLog;

import ixriNor.mainPackage.RulesManagerNew;

/**
 * Restore button listener. Mode 0 replaces the existing rules and any other mode adds to them.
 */
public final class RestoreButtonListener implements View.OnClickListener {
    public final int mode;
    public final RestoreRulesFragment fragment;

    public RestoreButtonListener(RestoreRulesFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                RestoreRulesFragment fragment = this.fragment;
                // Confirmation is asked only when there are rules to lose. With none, the replace
                // goes ahead at once.
                if (RulesManagerNew.numOfRules() > 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getContext());
                    alertDialogBuilder.setMessage(R.string.question_are_you_sure_restore_rules);
                    // The dialog cannot be cancelled, so the user has to pick yes or no.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle(R.string.restore_rules_title);
                    String positiveButton = fragment.getString(R.string.dialog_response_positive);
                    // Yes restores through DialogClickHandler mode 0 with replace set to true. No
                    // cancels via DialogDismissListener mode 0.
                    alertDialogBuilder.setPositiveButton(positiveButton, new DialogClickHandler(this, 0));
                    String negativeButton = fragment.getString(R.string.dialog_response_negative);
                    alertDialogBuilder.setNegativeButton(negativeButton, new DialogDismissListener(0));
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    break;
                }
                AppLog.log(LogServices.LogSeverity.Info, "No rules exist. restoring from file");
                RestoreRulesFragment.restoreRules(fragment, true);
                break;

            default:
                AppLog.log(LogServices.LogSeverity.Info, "Adding selected rules");
                RestoreRulesFragment.restoreRules(this.fragment, false);
                break;
        }
    }
}
