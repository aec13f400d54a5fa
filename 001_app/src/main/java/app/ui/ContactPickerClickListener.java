/*
 * Opens the system picker for a phone number or a contact when its button is clicked, and
 * registers a handler to receive the picked result. The type given at construction selects the
 * picker. ActionResultHelper hands back a request code for the handler, and that code is passed to
 * startActivityForResult so the result is routed back to this listener.
 */
package app.ui;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import app.automation.ui.ActivityResultHandler;
import app.core.AppHelpers;
import app.core.AppLog;
import app.requests.ActivityResultHelper;

public final class ContactPickerClickListener implements View.OnClickListener {
    public final ContactFieldView owner;
    /**
     * 0 picks a phone number; any other value picks a whole contact.
     */
    public final int type;

    public ContactPickerClickListener(ContactFieldView view, int pickerType) {
        this.type = pickerType;
        this.owner = view;
    }

    @Override
    public void onClick(View view) {
        switch (this.type) {
            case 0:
                // The handler is registered first because its request code is needed for
                // startActivityForResult; the 9 here and the 10 below tell ActivityResultHandler
                // which kind of pick it is answering.
                int requestCode = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 9));
                Activity activity = null;
                // startActivityForResult needs an Activity, so a view hosted in any other context
                // shows a toast instead.
                try {
                    activity = (Activity) owner.getContext();
                } catch (ClassCastException e) {
                    AppHelpers.showToastMessage(owner.getContext(), owner.getContext().getString(R.string.failed_browse_phone_numbers), false);
                    return;
                }

                Intent intent = null;
                try {
                    intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error creating browse phoneNo intent", e);
                }

                try {
                    activity.startActivityForResult(intent, requestCode);
                } catch (ActivityNotFoundException e) {
                    AppHelpers.showToastMessage(owner.getContext(), owner.getContext().getString(R.string.failed_browse_phone_numbers), false);
                }
                break;
            default:
                // Same flow as the phone picker, but against the contacts table and with its own
                // failure message.
                int contactRequestCode = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 10));
                Activity ownerActivity = null;
                try {
                    ownerActivity = (Activity) owner.getContext();
                } catch (ClassCastException e) {
                    AppHelpers.showToast(owner.getContext(), R.string.no_contacts_app_found);
                    return;
                }

                Intent contactIntent = null;
                try {
                    contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                } catch (Exception e) {
                    AppLog.log(LogServices.LogSeverity.Error, "Error creating browse contact intent", e);
                }

                try {
                    ownerActivity.startActivityForResult(contactIntent, contactRequestCode);
                } catch (ActivityNotFoundException e) {
                    AppHelpers.showToast(owner.getContext(), R.string.no_contacts_app_found);
                }
                break;
        }
    }
}
