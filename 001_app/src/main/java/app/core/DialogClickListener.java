/*
 * Dialog button listener whose behaviour is chosen by the action code given at construction.
 * Action 0 dismisses the dialog and opens UserDetailsActivity for a result. Any other value
 * dismisses it and starts an invite share.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.automation.ui.ActivityResultHandler;
import app.requests.ActivityResultHelper;

import ixriNor.mainPackage.UserDetailsActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int action;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                dialogInterface.dismiss();
                // The handler is registered first because the id it returns is the request code
                // passed to startActivityForResult below.
                int requestId = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 5));
                Activity activity = this.activity;
                Intent intent = new Intent(activity, UserDetailsActivity.class);
                activity.startActivityForResult(intent, requestId);
                return;
            default:
                dialogInterface.dismiss();
                // Every action other than 0 takes this branch, not only 1.
                AppUtils2.shareInvite(this.activity, null);
        }
    }

    public DialogClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
