/*
 * Dismiss listener that sets AppUtils.rtlFixEnabled to Boolean.FALSE whenever the watched dialog
 * closes.
 */
package app.core;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public DialogDismissListener() {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        AppUtils.rtlFixEnabled = Boolean.FALSE;
    }
}
