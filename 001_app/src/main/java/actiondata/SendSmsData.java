/*
 * Holds an SMS target and message text, and serves as the IntentDataProvider for picking a phone
 * number. getStringFromIntent turns a picked contact-data URI into the phone number by querying
 * the content resolver. transform turns a stored number into "Name (number)" when a contact
 * matches it. getItems shows the target only for manually typed or selected phone numbers.
 * getDescriptor checks the text, then the target, then defers to targetPhoneNumber.validate().
 */
package actiondata;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ContactWrapper;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import app.core.AppHelpers;
import app.core.AppLog;
import app.core.AppUtils3;
import app.data.ContactSelection;
import app.data.DataFieldDescriptor;
import app.data.IntentDataProvider;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.StringWithKeywords;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;


public final class SendSmsData extends SerializableData implements IntentDataProvider {
    public ContactSelection targetPhoneNumber;

    public StringWithKeywords SMSText;

    @Override
    public final String transform(final String stringValue) {
        if (stringValue != null) {
            try {
                // Example: "12345" with a matching contact named "Ann" gives "Ann (12345)". With
                // no lookup key for the number, the number is returned unchanged.
                final String lookupKey = AppUtils3.getContactLookupKeyByPhoneNumber(AppContextHolder.appContext, stringValue);
                if (lookupKey != null) {
                    final String contactName = AppUtils3.getContactDisplayNameByLookupKey(AppContextHolder.appContext, lookupKey);
                    return contactName + " (" + stringValue + ")";
                }
                return stringValue;
            } catch (final PermissionsServices.NoPermissionsException e) {
                AppLog.log(LogServices.LogSeverity.Warning, "No permission to get contact display name", e);
                return stringValue;
            }
        }

        // A null value shows the localized not-selected string wrapped in parentheses.
        return "(" + AppHelpers.getStringResource(R.string.phone_number_not_selected) + ")";
    }

    @Override
    public final Bundle createBundle(final String existingValue) {
        // No extras are supplied for the phone-number picker.
        return null;
    }

    @Override
    public final String getStringFromIntent (final Intent data) {
        String res = null;
        // Declared outside the try so that the catch can include the URI in its log message.
        Uri uri = null;

        try {

            // Get data URI

            uri = data.getData();

            // Check if data URI is null

            if (uri != null) {
                // The URI text is kept as the result in case no context is available to resolve it
                // into a number.
                res = uri.toString();

                // Without an application context, the URI string set above is returned instead of
                // a phone number.
                if (AppContextHolder.appContext != null) {

                    // Get phone info

                    final Cursor cursor = AppContextHolder.appContext.getContentResolver().query(
                        uri,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        null,
                        null,
                        null);

                    try {
                        // If the query matches no row, getString throws. The finally block still
                        // closes the cursor, and the outer catch returns the error string.
                        cursor.moveToFirst();

                        // Change returned value to the selected phone number

                        res = cursor.getString(0);
                    } finally {
                        // Release cursor

                        cursor.close();
                    }
                }
            } else {
                // A result with no data URI leaves res null, and null is what the method returns.
                AppLog.logWarning("Error getting selected phone number {" + data.toString() + "}");
            }
        } catch (final Exception e) {
            AppLog.logError("Error getting selected phone number details {" + (uri != null ? uri.toString() : "null") + "}", e);

            // On any failure the caller receives the localized error string instead of null.
            res = AppHelpers.getStringResource(R.string.error);
        }

        return res;
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        final ArrayList<DataFieldDescriptor> items = new ArrayList<>();

        items.add(new DataFieldDescriptor("SMSText",
                                                R.string.data_field_desc_send_s_m_s_action_data_s_m_s_text,
                                                R.string.data_field_display_name_send_s_m_s_action_data_s_m_s_text));

        ActionUtils.addRequiredApp(
            "targetPhoneNumber",
            R.string.data_field_desc_send_s_m_s_action_data_target_phone_number,
            R.string.data_field_display_name_send_s_m_s_action_data_target_phone_number,
            items);

        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems(){
        // Contact types other than ManualPhoneNo and SelectedPhoneNumber produce null instead of a
        // list. targetPhoneNumber must be non-null here.
        if ((ContactWrapper.ContactType.ManualPhoneNo != targetPhoneNumber.contactType) &&
            (ContactWrapper.ContactType.SelectedPhoneNumber != targetPhoneNumber.contactType)){

            // Bail out

            return null;
        }

        // Prepare

        final ArrayList<SensorStateBase> items = new ArrayList<>();
        String targetPhoneNumberDisplay;

        // Get the correct value for display

        try {
            // getDisplayName may need contacts permission; without it, the raw contactValue is
            // shown instead.
            targetPhoneNumberDisplay = targetPhoneNumber.getDisplayName(AppContextHolder.appContext);
        } catch (final PermissionsServices.NoPermissionsException e) {
            AppLog.log(LogServices.LogSeverity.Warning, "No permission to get target phone number display string", e);
            targetPhoneNumberDisplay = targetPhoneNumber.contactValue;
        }

        // Add our item to the list

        items.add(new SensorStateBase(
                                        R.string.data_field_desc_send_s_m_s_action_data_target_phone_number,
                                        R.string.data_field_display_name_send_s_m_s_action_data_target_phone_number,
                                        "targetPhoneNumber",
                                        targetPhoneNumberDisplay,
                                        false));
        return items;
    }

    @Override
    public final TriggerInfo getDescriptor() {

        // The text is checked before the target, so a missing message hides any phone-number
        // error.
        if (SMSText == null) {
            return new TriggerInfo(R.string.must_select_sms_text, false, false);
        }

        // SMSText.value must be non-null. Text that is blank after trimming counts as missing.
        if (SMSText.value.trim().compareTo("") == 0) {
            return new TriggerInfo(R.string.must_select_sms_text, false, false);
        }

        if (targetPhoneNumber == null) {
            return new TriggerInfo(R.string.must_select_phone_number, false, false);
        }

        // Compares the selection's toString(), not contactValue, against the "[_-_]" marker, and
        // only when contactValue is non-null.
        if ((targetPhoneNumber.contactValue != null) && ("[_-_]".compareTo(targetPhoneNumber.toString()) == 0)){
            return new TriggerInfo(R.string.must_select_phone_number, false, false);
        }

        // Any further checks are left to the ContactSelection's own validate().
        return targetPhoneNumber.validate();
    }
}
