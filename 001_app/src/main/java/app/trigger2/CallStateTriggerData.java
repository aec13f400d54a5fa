/*
 * Stores the settings of a call-state trigger, a call-state LOV plus a contact selection, and
 * reports whether they are valid and which contact to display. The constructor sets the defaults
 * and the allowed contact types, which the other methods then read through
 * contactLookupKeyWrapper. getDescriptor first defers to the selection's own validate result, then
 * checks the marker value "[_-_]" per contact type. getSubItems lists the two editable fields, and
 * getItems builds one display entry only for the three contact types that name a specific contact
 * or number.
 */
package app.trigger2;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ContactWrapper;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.content.Context;

import app.collections.CallStateLov;
import app.core.AppLog;
import app.data.ContactSelection;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;


public final class CallStateTriggerData extends SerializableData {
    public CallStateTriggerData() {
        monitoredCallState = new CallStateLov();
        // Preselects LOV value 1, so a new instance starts with a selection rather than none.
        monitoredCallState.setValue(1);

        // Limits the offered choices to these six contact types, in this order.
        contactLookupKeyWrapper.contactTypes = new ContactWrapper.ContactType[]{
                ContactWrapper.ContactType.All,
                ContactWrapper.ContactType.LastSMS,
                ContactWrapper.ContactType.SelectedContact,
                ContactWrapper.ContactType.SelectedPhoneNumber,
                ContactWrapper.ContactType.UnknownContact,
                ContactWrapper.ContactType.ManualPhoneNo};
        // SelectedContact is the default type, and getDescriptor rejects it while contactValue
        // still equals the marker string.
        contactLookupKeyWrapper.contactType = ContactWrapper.ContactType.SelectedContact;
    }
    
    public CallStateLov monitoredCallState;
    
    public ContactSelection contactLookupKeyWrapper = new ContactSelection();
    
    @Override
    public final TriggerInfo getDescriptor() {
    	// The selection's own validation runs first, and any unsupported result is returned
    	// unchanged, so its message wins over the checks below.
    	TriggerInfo result = this.contactLookupKeyWrapper.validate();
    	if (!result.supported) {
    		return result;
    	}
    	
        String contactLookupKey = this.contactLookupKeyWrapper.contactValue;
        result = TriggerInfo.EMPTY;
        
        // Only the exact marker value leads to the per-type checks, and any other value, including
        // null, leaves the EMPTY result. Example: type SelectedPhoneNumber with value "[_-_]"
        // gives the must_select_phone_number result, while type All with the same value gives
        // EMPTY.
        if (contactLookupKey != null &&
        	contactLookupKey.compareTo("[_-_]") == 0) {        	
        	if (ContactWrapper.ContactType.All == this.contactLookupKeyWrapper.contactType) {
        		result = TriggerInfo.EMPTY;
        	} else if (ContactWrapper.ContactType.SelectedContact == this.contactLookupKeyWrapper.contactType) {
        		result = new TriggerInfo(R.string.must_select_contact, false, false);
        	} else if (ContactWrapper.ContactType.SelectedPhoneNumber == this.contactLookupKeyWrapper.contactType) {
        		result = new TriggerInfo(R.string.must_select_phone_number, false, false);
        	} else if (ContactWrapper.ContactType.ManualPhoneNo == this.contactLookupKeyWrapper.contactType) {
        		result = new TriggerInfo(R.string.must_select_phone_number, false, false);
        	} else if (ContactWrapper.ContactType.LastCaller == this.contactLookupKeyWrapper.contactType) {
        		result = TriggerInfo.EMPTY;
        	} else if (ContactWrapper.ContactType.LastSMS == this.contactLookupKeyWrapper.contactType) {
        		result = TriggerInfo.EMPTY;
        	} else if (ContactWrapper.ContactType.UnknownContact == this.contactLookupKeyWrapper.contactType) {
        		result = TriggerInfo.EMPTY;
        	} else {
        		// Any contact type not matched above is reported as an internal validation error.
        		result = new TriggerInfo(R.string.internal_validation_error, false, false);
        	}
        }
        
        return  result;
    }

    @Override
	public final ArrayList getSubItems() {
		ArrayList<DataFieldDescriptor> result = new ArrayList<DataFieldDescriptor>();

        // The call state is added directly as a descriptor, while the contact field is handed to
        // ActionUtils.addRequiredApp along with the same list.
        result.add(new DataFieldDescriptor("monitoredCallState", 
        								R.string.data_field_desc_call_state_trigger_data_monitored_call_state, 
        								R.string.data_field_display_name_call_state_trigger_data_monitored_call_state));
        ActionUtils.addRequiredApp("contactLookupKeyWrapper", 
        								R.string.data_field_desc_call_state_trigger_data_contact_lookup_key_wrapper, 
        								R.string.data_field_display_name_call_state_trigger_data_contact_lookup_key_wrapper, 
        								result);

        return result;
	}
    
    @Override
    public final ArrayList getItems() {
        // Only ManualPhoneNo, SelectedContact and SelectedPhoneNumber produce an item. Every other
        // type returns null rather than an empty list, so callers must handle null.
        if (ContactWrapper.ContactType.ManualPhoneNo != this.contactLookupKeyWrapper.contactType &&
            ContactWrapper.ContactType.SelectedContact != this.contactLookupKeyWrapper.contactType &&
            ContactWrapper.ContactType.SelectedPhoneNumber != this.contactLookupKeyWrapper.contactType) {
            return null;
        }

        ArrayList<SensorStateBase> result = new ArrayList<SensorStateBase>();

        String displayString = this.contactLookupKeyWrapper.contactValue;
        // When AppContextHolder.appContext is null, the raw contactValue is shown in place of a display name.
        Context context = AppContextHolder.appContext;
        if (context != null) {
            try {
                // The display-name lookup can throw when permissions are missing. The warning is
                // logged and the raw contactValue is used, so the item is still built.
                displayString = this.contactLookupKeyWrapper.getDisplayName(context);
            } catch (PermissionsServices.NoPermissionsException e) {
                AppLog.log(LogServices.LogSeverity.Warning, "No permission to get contact display string", e);
                displayString = this.contactLookupKeyWrapper.contactValue;
            }
        }

        // Exactly one entry is returned, keyed by the field name "contactLookupKeyWrapper".
        final SensorStateBase item = new SensorStateBase(
                R.string.data_field_desc_call_state_trigger_data_contact_lookup_key_wrapper,
                R.string.data_field_display_name_call_state_trigger_data_contact_lookup_key_wrapper,
                "contactLookupKeyWrapper", displayString, false);
        result.add(item);

        return result;
    }
}
