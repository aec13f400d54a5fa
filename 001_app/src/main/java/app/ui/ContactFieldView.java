/*
 * A LinearLayout that shows a selected contact in two labels. Each update method asks the
 * ContactSelection for a display name. When contact permission is missing, it logs a warning and
 * shows the raw contactValue instead.
 */
package app.ui;

import DorneRio.Services.LogServices.LogSeverity;
import DorneRio.Services.PermissionsServices.NoPermissionsException;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppLog;
import app.data.ContactSelection;
import app.data.DataConsumer;

public final class ContactFieldView extends LinearLayout
{
    public static final int initialMode = 0;
    public ContactSelection contactField;
    public DataConsumer phoneField;
    public String contactFallback;
    public String phoneFallback;

    public final void updateContactName() {
        // contactField must be set before calling, because it is read without a null check.
        ContactSelection contact = this.contactField;
        TextView textContactDisplayName = (TextView) this.findViewById(R.id.lblBrowseContactFieldValue);
        try
        {
            // getDisplayName can throw NoPermissionsException, and the catch below still fills the
            // label in that case.
            textContactDisplayName.setText(contact.getDisplayName(getContext()));
        }
        catch (NoPermissionsException e)
        {
            AppLog.log(LogSeverity.Warning, "No permission to get contact display name", e);
            textContactDisplayName.setText(contact.contactValue);
        }
    }
    

    public final void updatePhoneNumber() {
        ContactSelection contact = this.contactField;
        // Uses the same fallback path as updateContactName, but writes into the phone number
        // label.
        TextView textPhoneDisplayName = (TextView) this.findViewById(R.id.lblBrowsePhoneNoFieldValue);
        try {
            textPhoneDisplayName.setText(contact.getDisplayName(getContext()));
        } catch (NoPermissionsException e) {
            AppLog.log(LogSeverity.Warning, "No permission to get contact display name", e);
            textPhoneDisplayName.setText(contact.contactValue);
        }

    }

    public ContactFieldView(Context context) {
        super(context);
    }
}
