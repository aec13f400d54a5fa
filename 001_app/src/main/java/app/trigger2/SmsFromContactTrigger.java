/*
 * SMS trigger restricted to a contact selection. getDescriptor first defers to the selection's own
 * validate and then, when the contact value is the literal "[_-_]", decides by contact type
 * whether that is allowed. getItems builds one state item naming the contact for the three types
 * that pick a specific contact or number, preferring a display name read through the app context,
 * and getSubItems exposes the contact as the one field.
 */
package app.trigger2;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ContactWrapper;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.content.Context;

import app.core.AppLog;
import app.data.ContactSelection;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;

public final class SmsFromContactTrigger extends SerializableData
{
    public ContactSelection contact;

    public final TriggerInfo getDescriptor() {
        // A result whose supported flag is false is returned as is, before any type checks.
        TriggerInfo vinfo = this.contact.validate();
        if (!vinfo.supported) {
            return vinfo;
        }
        String contactValue = this.contact.contactValue;
        TriggerInfo info = TriggerInfo.EMPTY;
        // A value other than "[_-_]" passes outright; with "[_-_]", All, LastCaller, LastSMS and
        // UnknownContact pass, the three specific-selection types get a must-select error, and any
        // other type gets the internal validation error.
        if ((contactValue != null) && (contactValue.compareTo("[_-_]") == 0))
        {
            ContactWrapper.ContactType contactType = this.contact.contactType;
            if (ContactWrapper.ContactType.All == contactType) {
            } else if (ContactWrapper.ContactType.SelectedContact == contactType) {
                return new TriggerInfo(R.string.must_select_contact, false, false);
            } else if (ContactWrapper.ContactType.SelectedPhoneNumber == contactType) {
                return new TriggerInfo(R.string.must_select_phone_number, false, false);
            } else if (ContactWrapper.ContactType.ManualPhoneNo == contactType) {
                return new TriggerInfo(R.string.must_select_phone_number, false, false);
            } else if (!(ContactWrapper.ContactType.LastCaller == contactType) &&
                !(ContactWrapper.ContactType.LastSMS == contactType) &&
                !(ContactWrapper.ContactType.UnknownContact == contactType)) {
                return new TriggerInfo(R.string.internal_validation_error, false, false);
            }
        }
        return info;
    }

    public final ArrayList getItems()
    {
        // All other contact types yield null, so they add no state item.
        if ((ContactWrapper.ContactType.ManualPhoneNo == this.contact.contactType) ||
                (ContactWrapper.ContactType.SelectedContact == this.contact.contactType) ||
                (ContactWrapper.ContactType.SelectedPhoneNumber == this.contact.contactType)) {
            ArrayList items = new ArrayList();
            // Starts from the raw contact value, which is what is shown when no app context is
            // available.
            String value = this.contact.contactValue;
            Context ctx = AppContextHolder.appContext;
            if(ctx != null)
            {
                // A missing contacts permission is logged as a warning and the raw contact value
                // is shown instead of failing.
                try
                {
                    value = this.contact.getDisplayName(ctx);
                }
                catch (PermissionsServices.NoPermissionsException e)
                {
                    AppLog.log(LogServices.LogSeverity.Warning, "No permission to get contact display name", e);
                    value = this.contact.contactValue;
                }
            }
            SensorStateBase sensorState = new SensorStateBase(
                    R.string.data_field_desc_s_m_s_from_contact_trigger_data_contact,
                    R.string.data_field_display_name_s_m_s_from_contact_trigger_data_contact,
                    "contact",
                    value,
                    false);
            items.add(sensorState);
            return items;
        }
        return null;
    }

    public final ArrayList getSubItems() {
        ArrayList subItems = new ArrayList();
        ActionUtils.addRequiredApp("contact", R.string.data_field_desc_s_m_s_from_contact_trigger_data_contact, R.string.data_field_display_name_s_m_s_from_contact_trigger_data_contact, subItems);
        return subItems;
    }
}
