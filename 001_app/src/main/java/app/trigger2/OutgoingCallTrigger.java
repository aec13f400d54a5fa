/*
 * Describes a trigger on outgoing calls to a chosen contact. The constructor fixes which contact
 * types can be picked and selects SelectedContact by default. getItems shows a summary row only
 * for types that name a specific number or contact, and uses the contact's display name when
 * permissions allow. getDescriptor first runs ContactSelection.validate() and then applies
 * type-specific checks when the stored value equals the "[_-_]" marker.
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
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;


import java.util.ArrayList;

public final class OutgoingCallTrigger extends SerializableData {

    public ContactSelection monitoredContact;

    public OutgoingCallTrigger() {
        this.monitoredContact = new ContactSelection();
        // Six types can be picked; LastCaller is not among them, but getDescriptor still handles
        // it.
        this.monitoredContact.contactTypes = new ContactWrapper.ContactType[]{ContactWrapper.ContactType.All, ContactWrapper.ContactType.LastSMS, ContactWrapper.ContactType.SelectedContact, ContactWrapper.ContactType.SelectedPhoneNumber, ContactWrapper.ContactType.UnknownContact, ContactWrapper.ContactType.ManualPhoneNo};
        this.monitoredContact.contactType = ContactWrapper.ContactType.SelectedContact;
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        ArrayList<DataFieldDescriptor> items = new ArrayList<>();
        ActionUtils.addRequiredApp("monitoredContact", R.string.data_field_desc_outgoing_call_trigger_data_monitored_contact, R.string.data_field_display_name_outgoing_call_trigger_data_monitored_contact, items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        ContactWrapper.ContactType type = ContactWrapper.ContactType.ManualPhoneNo;
        ContactWrapper.ContactType selectedType = this.monitoredContact.contactType;
        // Other types, such as All or UnknownContact, have no single contact to show, so null is
        // returned for them.
        if (type == selectedType || ContactWrapper.ContactType.SelectedContact == selectedType || ContactWrapper.ContactType.SelectedPhoneNumber == selectedType) {
            ArrayList<SensorStateBase> result = new ArrayList<>();
            String contactName = this.monitoredContact.contactValue;
            Context context = AppContextHolder.appContext;
            // If there is no context, or a NoPermissionsException is thrown, the raw contactValue
            // is shown instead of a name.
            if (context != null) {
                try {
                    contactName = this.monitoredContact.getDisplayName(context);
                } catch (PermissionsServices.NoPermissionsException e) { AppLog.log(LogServices.LogSeverity.Warning, "No permission to get contact display name", e); contactName = this.monitoredContact.contactValue; }
            }
            result.add(new SensorStateBase(R.string.data_field_desc_outgoing_call_trigger_data_monitored_contact, R.string.data_field_display_name_outgoing_call_trigger_data_monitored_contact, "monitoredContact", contactName, false));
            return result;
        }
        return null;
    }

    @Override
    public final TriggerInfo getDescriptor() {
        TriggerInfo validationResult = this.monitoredContact.validate();
        // A failed base validation is returned unchanged and skips the marker checks below.
        if (!validationResult.supported) {
            return validationResult;
        }
        String contactValueStr = this.monitoredContact.contactValue;
        TriggerInfo result = TriggerInfo.EMPTY;
        // Only the "[_-_]" marker triggers the type checks, so a null contactValue passes as EMPTY
        // at this stage.
        if (contactValueStr != null && contactValueStr.compareTo("[_-_]") == 0) {
            ContactWrapper.ContactType selectedType = this.monitoredContact.contactType;
            // With the marker set, All, LastCaller, LastSMS and UnknownContact need no value and
            // stay EMPTY. For example, SelectedPhoneNumber or ManualPhoneNo with the marker gives
            // must_select_phone_number, and any type not listed gives internal_validation_error.
            if (ContactWrapper.ContactType.All != selectedType) {
                if (ContactWrapper.ContactType.SelectedContact == selectedType) {
                    result = new TriggerInfo(R.string.must_select_contact, false, false);
                } else if (ContactWrapper.ContactType.SelectedPhoneNumber == selectedType) {
                    result = new TriggerInfo(R.string.must_select_phone_number, false, false);
                } else if (ContactWrapper.ContactType.ManualPhoneNo == selectedType) {
                    result = new TriggerInfo(R.string.must_select_phone_number, false, false);
                } else if (ContactWrapper.ContactType.LastCaller != selectedType && ContactWrapper.ContactType.LastSMS != selectedType && ContactWrapper.ContactType.UnknownContact != selectedType) {
                    result = new TriggerInfo(R.string.internal_validation_error, false, false);
                }
            }
        }
        return result;
    }
}
