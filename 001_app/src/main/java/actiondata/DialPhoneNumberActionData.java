/*
 * Holds the phone number a dial action calls, and turns it into display text and validation
 * results. getStringFromIntent converts the result of a contact-picking intent into a number
 * string, and transform turns a number into a contact-name label for display. getItems exposes the
 * selection as one state item for two contact types, and getDescriptor checks that a number can be
 * resolved. Contact lookups go through AppContextHolder.appContext and can fail for lack of
 * permission; each method handles that failure itself rather than rethrowing it.
 */
package actiondata;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ContactWrapper;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.core.AppHelpers;
import app.core.AppUtils3;
import app.core.AppLog;
import app.data.ContactSelection;
import app.data.DataFieldDescriptor;
import app.data.IntentDataProvider;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;


public final class DialPhoneNumberActionData extends SerializableData implements IntentDataProvider
{
    public ContactSelection phoneNumberToCallIntent;

    @Override
    public final String transform(String p_value) {
        if (p_value != null)
        {
            try
            {
                String contactLookupKey = AppUtils3.getContactLookupKeyByPhoneNumber(AppContextHolder.appContext, p_value);
                if (contactLookupKey != null)
                {
                    return AppUtils3.getContactDisplayNameByLookupKey(AppContextHolder.appContext, contactLookupKey) + " (" + p_value + ")";
                }
                return p_value;
            }

            catch (PermissionsServices.NoPermissionsException e)
            {
                AppLog.warning("No permission to get contact by value [" + p_value + "]", e);
                return p_value;
            }
        }
        
        return "(" + AppHelpers.getStringResource(R.string.phone_number_not_selected) + ")";
    }

    /**
     * Supplies no bundle for any request code.
     */
    @Override
    public final Bundle createBundle(String p_requestCode)
    {
        return null;
    }

    @Override
    public final String getStringFromIntent(Intent p_intent) {
        Uri uri = p_intent.getData();
        // The URI string is the fallback result when appContext is null.
        String numberString = uri.toString();
        try {
            Context context = AppContextHolder.appContext;
            if (null != context) {
                // Reads the first row of the picked URI, asking for just one column. Any
                // exception, including a null cursor or an empty result, replaces the whole result
                // with the literal "Error".
                Cursor numberCursor = context.getContentResolver().query(uri, new String[]{"data1"},
                        null, null, null);
                try {
                    numberCursor.moveToFirst();
                    numberString = numberCursor.getString(0);
                } finally {
                    numberCursor.close();
                }
            }
        } catch (Exception e) {
            AppLog.error("Error getting selected phone number details {" + uri.toString() + "}", e);
            numberString = "Error";
        }
        return numberString;
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems()
    {
        ArrayList<DataFieldDescriptor> itemsList = new ArrayList<DataFieldDescriptor>();

        ActionUtils.addRequiredApp(
                "phoneNumberToCallIntent",
                R.string.data_field_desc_dial_phone_number_action_data_phone_number_to_call_intent,
                R.string.data_field_display_name_dial_phone_number_action_data_phone_number_to_call_intent,
                itemsList);

        return itemsList;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems()
    {
        // Only manually entered and selected phone numbers produce an item; every other contact
        // type returns null instead of an empty list.
        if ((phoneNumberToCallIntent.contactType == ContactWrapper.ContactType.ManualPhoneNo) ||
            (phoneNumberToCallIntent.contactType == ContactWrapper.ContactType.SelectedPhoneNumber))
        {
            ArrayList<SensorStateBase> itemsList = new ArrayList<SensorStateBase>();

            String value;
            try
            {
                value = phoneNumberToCallIntent.getDisplayName(AppContextHolder.appContext);

            } catch (PermissionsServices.NoPermissionsException e)
            {
                // A permission failure still yields the item, with an empty value.
                AppLog.log(LogServices.LogSeverity.Warning, "No permission to get contact display string", e);
                value = "";
            }

            itemsList.add(new SensorStateBase(
                    R.string.data_field_desc_dial_phone_number_action_data_phone_number_to_call_intent,
                    R.string.data_field_display_name_dial_phone_number_action_data_phone_number_to_call_intent,
                    "phoneNumberToCallIntent",
                    value,
                    false));

            return itemsList;
        }

        else
        {
            return null;
        }
    }

    @Override
    public final TriggerInfo getDescriptor()
    {
        if (null == phoneNumberToCallIntent)
        {
            return new TriggerInfo(R.string.must_select_phone_number, false, false);
        }
        else
        {
            String phoneString = null;
            try
            {
                // A permission failure leaves phoneString null, so it is reported the same way as
                // no number being selected.
                phoneString = phoneNumberToCallIntent.getPhoneNumber(AppContextHolder.appContext);

            } catch (PermissionsServices.NoPermissionsException e)
            {
                AppLog.log(LogServices.LogSeverity.Warning, "No permission to get phone number", e);
            }

            if (null == phoneString)
            {
                return new TriggerInfo(R.string.must_select_phone_number, false, false);
            }
            else
            {
                // A selection whose string form is exactly the literal "[_-_]" is also rejected;
                // SetWallpaperActionData checks the same literal.
                if (0 == "[_-_]".compareTo(phoneNumberToCallIntent.toString()))
                {
                    return new TriggerInfo(R.string.must_select_phone_number, false, false);
                }
                else
                {
                    return TriggerInfo.EMPTY;
                }
            }
        }
    }
}
