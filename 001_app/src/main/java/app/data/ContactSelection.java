/*
 * Holds one contact criterion: a ContactType plus a string value whose meaning depends on that
 * type, a phone number for the two phone-number types or a contact lookup key for SelectedContact.
 * parse reads the "ordinal;value" text that toString writes, and also a plain value without ';'.
 * validate reports a missing value, matches tests an incoming number against the criterion, and
 * getDisplayName builds a label. Contact, last-caller and last-SMS lookups go through AppUtils3
 * and can throw NoPermissionsException, which every public method except parse, validate and
 * toString passes on.
 */
package app.data;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ContactWrapper.ContactType;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import app.core.AppHelpers;
import app.core.AppUtils3;
import app.core.AppLog;
import app.tasks.ActionUtils;

public final class ContactSelection {
    public ContactType[] contactTypes;
    public ContactType contactType;
    /**
     * A number for ManualPhoneNo and SelectedPhoneNumber, a lookup key for SelectedContact; null
     * means nothing has been chosen yet.
     */
    public String contactValue;

    public ContactSelection() {
        this.contactTypes = ContactType.values();
    }

    /**
     * Equal when the types match and the values are both null or equal by compareTo. Failing that,
     * if both sides are phone-number types (ManualPhoneNo and SelectedPhoneNumber may be mixed),
     * their numbers are compared with PhoneNumberUtils.compare, so two numbers that differ only in
     * formatting still count as equal.
     */
    @Override
    public boolean equals(final Object o) {
        String s = null;
        String s2 = null;
        if (o != null) {
            // The class is final, so this accepts only ContactSelection instances.
            if (!this.getClass().isInstance(o)) {
                return false;
            }
            final ContactSelection contactSelection = (ContactSelection)o;
            s = contactSelection.contactValue;
            s2 = this.contactValue;
            if (contactSelection.contactType == this.contactType && ((s == null && s2 == null) || (s != null && s2 != null && s2.compareTo(s) == 0))) {
                return true;
            }
            if ((ContactType.ManualPhoneNo == this.contactType || ContactType.SelectedPhoneNumber == this.contactType) && (ContactType.ManualPhoneNo == contactSelection.contactType || ContactType.SelectedPhoneNumber == contactSelection.contactType)) {
                String s3 = null;
                String s4 = null;
                // getPhoneNumber declares NoPermissionsException, so the catch is required; a
                // failure is logged as a warning and the result falls through to false.
                try {
                    s3 = contactSelection.getPhoneNumber(AppContextHolder.appContext);
                    s4 = this.getPhoneNumber(AppContextHolder.appContext);
                    if (s3 != null && s4 != null && PhoneNumberUtils.compare(s3, s4)) {
                        return true;
                    }
                } catch (PermissionsServices.NoPermissionsException ex) {
                    AppLog.log(LogServices.LogSeverity.Warning, "No permission to access contacts so can't compare contacts");
                }
            }
            final boolean b = false;
            return b;
        }
        return false;
    }

    /**
     * Fixed string resources cover All, LastCaller, LastSMS and UnknownContact; SelectedContact
     * resolves its lookup key to the contact's name; both phone-number types go through
     * getPhoneNumberDisplay; any other type, null included, gives the literal "ERROR".
     */
    public String getDisplayName(final Context context) throws PermissionsServices.NoPermissionsException {
        if (ContactType.All == this.contactType) {
            return AppHelpers.getStringResource(R.string.contact_desc_all_contacts);
        }
        if (ContactType.SelectedContact == this.contactType) {
            if (this.contactValue != null) {
                final String contactDisplayNameByLookupKey = AppUtils3.getContactDisplayNameByLookupKey(context, this.contactValue);
                // A failed name lookup yields an error text rather than null, so callers always
                // get a string to show.
                if (contactDisplayNameByLookupKey == null) {
                    return AppHelpers.getStringResource(R.string.error_getting_contact_display_name);
                }
                return contactDisplayNameByLookupKey;
            }
            else {
                return AppHelpers.getStringResource(R.string.contact_not_selected);
            }
        }
        else {
            if (ContactType.SelectedPhoneNumber == this.contactType) {
                return this.getPhoneNumberDisplay(context);
            }
            if (ContactType.ManualPhoneNo == this.contactType) {
                return this.getPhoneNumberDisplay(context);
            }
            if (ContactType.LastCaller == this.contactType) {
                return AppHelpers.getStringResource(R.string.contact_desc_last_caller);
            }
            if (ContactType.LastSMS == this.contactType) {
                return AppHelpers.getStringResource(R.string.contact_desc_last_sms);
            }
            if (ContactType.UnknownContact == this.contactType) {
                return AppHelpers.getStringResource(R.string.contact_desc_unknown_contact);
            }
            return "ERROR";
        }
    }

    /**
     * Returns the stored number for the two phone-number types and the current last-caller or
     * last-SMS number for those types; every other type gives null.
     */
    public String getPhoneNumber(final Context context) throws PermissionsServices.NoPermissionsException {
        if (ContactType.ManualPhoneNo == this.contactType || ContactType.SelectedPhoneNumber == this.contactType) {
            return this.contactValue;
        }
        if (ContactType.LastCaller == this.contactType) {
            return AppUtils3.getLastCallerNumber(context);
        }
        if (ContactType.LastSMS == this.contactType) {
            return AppUtils3.getLastSmsNumber(context);
        }
        return null;
    }

    /**
     * If the stored number belongs to a saved contact, the contact's display name (or an error
     * text when the name lookup fails) is combined with the number in parentheses, e.g. "<name>
     * (5551234)". A number with no contact is shown bare, and with no number the not-selected text
     * is wrapped in parentheses.
     */
    public String getPhoneNumberDisplay(final Context context) throws PermissionsServices.NoPermissionsException {
        if (this.contactValue != null) {
            final String contactLookupKeyByPhoneNumber = AppUtils3.getContactLookupKeyByPhoneNumber(context, this.contactValue);
            if (contactLookupKeyByPhoneNumber == null) {
                return this.contactValue;
            }
            final String contactDisplayNameByLookupKey = AppUtils3.getContactDisplayNameByLookupKey(context, contactLookupKeyByPhoneNumber);
            return ActionUtils.appendTwo(ActionUtils.newBuilderPair(contactDisplayNameByLookupKey != null ? contactDisplayNameByLookupKey : AppHelpers.getStringResource(R.string.error_getting_contact_display_name), " ("), this.contactValue, ")");
        }
        else {
            return "(" + AppHelpers.getStringResource(R.string.phone_number_not_selected) + ")";
        }
    }

    /**
     * s is the incoming number. All matches anything, the phone-number types and
     * LastCaller/LastSMS compare s loosely with PhoneNumberUtils.compare, UnknownContact matches
     * numbers that resolve to no contact, and a null or other type matches nothing.
     */
    public boolean matches(final Context context, final String s) throws PermissionsServices.NoPermissionsException {
        if (ContactType.All == this.contactType) {
            return true;
        }
        if (ContactType.ManualPhoneNo == this.contactType || ContactType.SelectedPhoneNumber == this.contactType) {
            return PhoneNumberUtils.compare(s, this.contactValue);
        }
        if (ContactType.LastCaller == this.contactType) {
            return PhoneNumberUtils.compare(s, AppUtils3.getLastCallerNumber(context));
        }
        if (ContactType.LastSMS == this.contactType) {
            return PhoneNumberUtils.compare(s, AppUtils3.getLastSmsNumber(context));
        }
        if (ContactType.SelectedContact == this.contactType) {
            final String contactLookupKeyByPhoneNumber = AppUtils3.getContactLookupKeyByPhoneNumber(context, s);
            // Accepts the exact stored key or a key that begins with it plus ".", e.g. stored
            // "abc" matches "abc" and "abc.123" but not "abcd".
            return contactLookupKeyByPhoneNumber != null && this.contactValue != null && (contactLookupKeyByPhoneNumber.compareTo(this.contactValue) == 0 || contactLookupKeyByPhoneNumber.startsWith(this.contactValue + "."));
        }
        if (ContactType.UnknownContact == this.contactType) {
            return AppUtils3.getContactLookupKeyByPhoneNumber(context, s) == null;
        }
        return false;
    }

    /**
     * The argument must be non-null, since compareTo is called on it directly. "[_-_]" leaves both
     * fields unchanged. Without ';', "<NoContactSelected>" selects All, a global phone number such
     * as "+15551234" selects SelectedPhoneNumber, and anything else is kept as a lookup key for
     * SelectedContact.
     */
    public void parse(String contactValue) {
        if (contactValue.compareTo("[_-_]") == 0) {
            return;
        }
        if (!contactValue.contains(";")) {
            if (contactValue.compareTo("<NoContactSelected>") == 0) {
                this.contactType = ContactType.All;
            } else {
                if (PhoneNumberUtils.isGlobalPhoneNumber(contactValue)) {
                    this.contactType = ContactType.SelectedPhoneNumber;
                } else {
                    this.contactType = ContactType.SelectedContact;
                }
                this.contactValue = contactValue;
            }
            return;
        }
        // The first part is a ContactType ordinal; a non-numeric or out-of-range ordinal throws.
        // The -1 limit keeps a trailing empty part, so "3;" yields an empty value instead of an
        // index error, and parts after the second are ignored.
        final String[] split = contactValue.split(";", -1);
        this.contactType = ContactType.values()[Integer.valueOf(split[0])];
        contactValue = split[1];
        // The text "null" in any case restores a null value, matching what toString writes for a
        // null contactValue.
        if (contactValue != null && contactValue.compareToIgnoreCase("null") == 0) {
            this.contactValue = null;
        }
        else {
            this.contactValue = split[1];
        }
    }

    /**
     * TriggerInfo.EMPTY is the result for a complete selection. SelectedContact,
     * SelectedPhoneNumber and ManualPhoneNo need a non-null value; All, LastCaller, LastSMS and
     * UnknownContact need none; any other type, null included, gives the internal-validation
     * error.
     */
    public TriggerInfo validate() {
        if (ContactType.All == this.contactType) {
            return TriggerInfo.EMPTY;
        }
        if (ContactType.SelectedContact == this.contactType) {
            if (this.contactValue != null) {
                return TriggerInfo.EMPTY;
            }
            return new TriggerInfo(R.string.must_select_contact, false, false);
        }
        else if (ContactType.SelectedPhoneNumber == this.contactType) {
            if (this.contactValue != null) {
                return TriggerInfo.EMPTY;
            }
            return new TriggerInfo(R.string.must_select_phone_number, false, false);
        }
        else if (ContactType.ManualPhoneNo == this.contactType) {
            if (this.contactValue != null) {
                return TriggerInfo.EMPTY;
            }
            return new TriggerInfo(R.string.must_select_phone_number, false, false);
        }
        else {
            if (ContactType.LastCaller == this.contactType) {
                return TriggerInfo.EMPTY;
            }
            if (ContactType.LastSMS == this.contactType) {
                return TriggerInfo.EMPTY;
            }
            if (ContactType.UnknownContact == this.contactType) {
                return TriggerInfo.EMPTY;
            }
            return new TriggerInfo(R.string.internal_validation_error, false, false);
        }
    }

    /**
     * Writes "ordinal;value", e.g. ordinal 3 with value 5551234 gives "3;5551234", and a null
     * value gives "3;null", which parse turns back into null. A null contactType throws
     * NullPointerException here.
     */
    @Override
    public String toString() {
        return Integer.toString(this.contactType.ordinal()) + ";" + this.contactValue;
    }
}
