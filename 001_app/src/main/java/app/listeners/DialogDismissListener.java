/*
 * Finishes the activity that owns a dismissed dialog. Kind 0 expects a
 * RuleNotificationHandlerActivity and any other kind a ShowPopupActivity; a mismatch throws
 * ClassCastException.
 */
package app.listeners;

import android.app.Activity;
import android.content.DialogInterface;

import ixriNor.mainPackage.RuleNotificationHandlerActivity;
import ixriNor.mainPackage.ShowPopupActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Activity activity;

    public DialogDismissListener(Activity activity, int kind) {
        this.kind = kind;

        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        switch (kind) {
        case 0:
            ((RuleNotificationHandlerActivity)activity).finish();
            break;
        default:
            ((ShowPopupActivity)activity).finish();
            break;
        }
    }
}
