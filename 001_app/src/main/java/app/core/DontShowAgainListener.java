/*
 * Click handler for a dialog button: when the dialog's chkDontShowAgain box is ticked it stores
 * true under a preference named by the text of the messageId string, and in every case it then
 * closes the dialog.
 */
package app.core;

import DorneRio.mainPackage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

public final class DontShowAgainListener implements View.OnClickListener
{
    public final Context context;
    public final Dialog dialog;
    public final int messageId;

    public DontShowAgainListener(AlertDialog dialog, Context context, int messageId)
    {
        this.dialog = dialog;
        this.context = context;
        this.messageId = messageId;
    }

    @Override
    public void onClick(View v)
    {
        Dialog mDialog = this.dialog;
        Context mContext = this.context;

        // The checkbox must exist in the dialog's own layout; a missing view would make isChecked
        // throw.
        CheckBox chkDontShowAgain = (CheckBox) mDialog.findViewById(R.id.chkDontShowAgain);
        boolean checked = chkDontShowAgain.isChecked();

        if (checked)
        {
            // The string resource's text serves as the preference key
            AppUtils.setPref(mContext, "SettingsCollection", mContext.getString(this.messageId), Boolean.TRUE);
        }

        mDialog.dismiss();
    }
}
