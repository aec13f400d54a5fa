/*
 * Holds a contact selection: a ContactType that says how the contact is chosen, plus an optional
 * value that is a contact lookup key or a phone number. deserialize reads the "ordinal;value" form
 * that toString writes, or a plain value whose type is inferred. validate checks that types
 * needing a value have one, getDescription builds display text, and matches decides whether an
 * incoming phone number fits the selection. Contact lookups and the last caller and last SMS
 * numbers come from AppUtils3, and those paths can throw NoPermissionsException.
 */
package DorneRio.BaseClasses;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices.NoPermissionsException;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.telephony.PhoneNumberUtils;


public class ContactWrapper {

    /**
     * Null until deserialize, setContact or setContactType runs; getDescription then returns
     * "ERROR" and matches returns false.
     */
    private ContactType contactType;
    /**
     * A contact lookup key for SelectedContact, a phone number for SelectedPhoneNumber and
     * ManualPhoneNo, and usually null for the other types.
     */
    private String contactValue;
    /**
     * Starts as every enum value and is replaced only through setContactTypes.
     */
    private ContactType[] contactTypes;
    public enum ContactType
    {
        All,
        SelectedContact,
        SelectedPhoneNumber,
        LastCaller,
        LastSMS,
        ManualPhoneNo,
        UnknownContact
    }

    public ContactWrapper() {
        contactTypes = ContactType.values();
    }

    /**
     * A null argument throws. "[_-_]" leaves the object unchanged.
     */
    public void deserialize(String serializedData)
    {
        //The "[_-_]" value is left unparsed
        if(serializedData.compareTo("[_-_]") != 0)
        {
            //"type;value" serialization
            if(serializedData.contains(";"))
            {
                // Limit -1 keeps a trailing empty part, so "0;" gives value "" instead of a
                // missing second element. Only the text up to a second ';' is kept as the value.
                String[] values = serializedData.split(";", -1);
                // The number is the enum ordinal, so reordering ContactType changes what stored
                // strings mean. A non-number or out-of-range index throws and is not caught here.
                int type = (int)Integer.valueOf(values[0]);
                contactType = ContactType.values()[type];
                // "null" in any case turns back into a null value, matching what toString writes
                // for a null value.
                if(values[1] != null && values[1].compareToIgnoreCase("null") == 0)
                {
                    contactValue = null;
                }
                else
                {
                    contactValue = values[1];
                }
            }
            //Plain value serialization
            else
            {
                //"<NoContactSelected>" stands for all contacts
                if(serializedData.compareTo("<NoContactSelected>") == 0)
                {
                    // All keeps whatever value was already stored.
                    contactType = ContactType.All;
                }
                else
                {
                    //if we're a valid PhoneNumber
                    if(PhoneNumberUtils.isGlobalPhoneNumber(serializedData))
                    {
                        contactType = ContactType.SelectedPhoneNumber;
                    }
                    else
                    {
                        contactType = ContactType.SelectedContact;
                    }

                    contactValue = serializedData;
                }
            }
        }
    }

    public ContactType[] getContactTypes() {
        return contactTypes;
    }

    public String getContactValue() {
        return contactValue;
    }

    public ContactType getContactType() {
        return contactType;
    }

    public String getDescription(Context context) throws NoPermissionsException
    {
        // Each type maps to a string resource, except the contact and phone types, which resolve
        // the stored value through the contacts lookups.
        if(ContactType.All == contactType){
            return DorneRioUtils.getString(R.string.contact_desc_all_contacts);
        }
        else if(ContactType.SelectedContact == contactType){

            String description;
            //Does the contact have a value
            if(contactValue != null){
                // A null name means the lookup key no longer resolves, so an error text is shown
                // instead.
                String displayName = app.core.AppUtils3.getContactDisplayNameByLookupKey(context, contactValue);

                //If we get a null display name error getting it.
                if(displayName != null){
                    description = displayName;
                }
                else{
                    description = DorneRioUtils.getString(R.string.error_getting_contact_display_name);
                }
            }
            else{
                description = DorneRioUtils.getString(R.string.contact_not_selected);
            }

            return description;
        }
        else if(ContactType.SelectedPhoneNumber == contactType){
            return getPhoneNumberDescription(context);
        }
        else if(ContactType.ManualPhoneNo == contactType){
            return getPhoneNumberDescription(context);
        }
        else if(ContactType.LastCaller == contactType){
            return DorneRioUtils.getString(R.string.contact_desc_last_caller);
        }
        else if(ContactType.LastSMS == contactType){
            return DorneRioUtils.getString(R.string.contact_desc_last_sms);
        }
        else if(ContactType.UnknownContact == contactType){
            return DorneRioUtils.getString(R.string.contact_desc_unknown_contact);
        }
        else{
            return "ERROR";
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal when type and value match, with two null values counting as a
        // match. Failing that, any mix of ManualPhoneNo and SelectedPhoneNumber is compared by
        // number, so a manual and a selected entry for the same number are equal.
        boolean equal = false;
        if (o != null && ContactWrapper.class.isInstance(o)) {
            ContactWrapper that = (ContactWrapper)o;
            String targetContactId = that.contactValue;
            String sourceContactId = this.contactValue;
            if(that.contactType == this.contactType){
                if(targetContactId == null && sourceContactId == null){
                    equal = true;
                }
                else if(targetContactId != null && sourceContactId != null && sourceContactId.compareTo(targetContactId) == 0){
                    equal = true;
                }
            }
            if(!equal && ((ContactType.ManualPhoneNo == this.contactType || ContactType.SelectedPhoneNumber == this.contactType) && (ContactType.ManualPhoneNo == that.contactType || ContactType.SelectedPhoneNumber == that.contactType))){
                try {
                    // Both types return the stored value from getPhoneNumber. A missing permission
                    // is only logged and leaves the result false.
                    String thatPhoneNumber = that.getPhoneNumber(AppContextHolder.appContext);
                    String thisPhoneNumber = getPhoneNumber(AppContextHolder.appContext);

                    // Perform basic checks to make compare works on the correct variables
                    if (thatPhoneNumber != null && thisPhoneNumber != null) {
                        if (PhoneNumberUtils.compare(thatPhoneNumber, thisPhoneNumber)) {
                            equal = true;
                        }
                    }
                } catch (NoPermissionsException e) {
                    LogServices.warning("No permission to access contacts so can't compare contacts");
                }
            }
        }
        return equal;
    }

    private String getPhoneNumberDescription(Context context) throws NoPermissionsException {
        // A number linked to a contact gives "Name (number)", with an error text if the name
        // lookup fails; an unlinked number is shown alone; a null value gives the not-selected
        // text in parentheses.
        String description;
        if(contactValue != null){
            //resolve if the phone # is a contact
            String contactDisplayName = null;
            String contactId = app.core.AppUtils3.getContactLookupKeyByPhoneNumber(context, contactValue);
            if(contactId != null){
                contactDisplayName = app.core.AppUtils3.getContactDisplayNameByLookupKey(context, contactId);
                description = (contactDisplayName != null ? contactDisplayName : DorneRioUtils.getString(R.string.error_getting_contact_display_name)) + " (" + contactValue + ")"; //Display phone number and contact
            }
            else{
                description = contactValue;
            }
        }
        else{
            description = "(" + DorneRioUtils.getString(R.string.phone_number_not_selected) + ")"; //Displays (Not Selected) when no Phone number
        }

        return description;
    }

    public String getPhoneNumber(Context context) throws NoPermissionsException
    {
        if(ContactType.ManualPhoneNo == contactType || ContactType.SelectedPhoneNumber == contactType)
        {
            return contactValue;
        }
        else if(ContactType.LastCaller == contactType)
        {
            return app.core.AppUtils3.getLastCallerNumber(context);
        }
        else if(ContactType.LastSMS == contactType)
        {
            return app.core.AppUtils3.getLastSmsNumber(context);
        }

        return null;
    }

    public boolean matches(String phoneNumber, Context context) throws NoPermissionsException{
        // All matches any number. The phone, last caller and last SMS types compare numbers with
        // PhoneNumberUtils.compare.
        if(ContactType.All == contactType){
            return true;
        }
        else if(ContactType.ManualPhoneNo == contactType || ContactType.SelectedPhoneNumber == contactType){
            return PhoneNumberUtils.compare(phoneNumber, contactValue);
        }
        else if(ContactType.LastCaller == contactType){
            return PhoneNumberUtils.compare(phoneNumber, app.core.AppUtils3.getLastCallerNumber(context));
        }
        else if(ContactType.LastSMS == contactType){
            return PhoneNumberUtils.compare(phoneNumber, app.core.AppUtils3.getLastSmsNumber(context));
        }
        else if(ContactType.SelectedContact == contactType){
            //Check if the contact IDs match for the next number
            String id = app.core.AppUtils3.getContactLookupKeyByPhoneNumber(context,phoneNumber);
            //Default .compare
            if(id != null && contactValue != null && id.compareTo(contactValue) == 0)
                return true;
                //If we don't match perfectly, try checking by sub contact
            else if(id != null && contactValue != null && id.startsWith(contactValue + ".")){
                return true;
            }
        }
        else if(ContactType.UnknownContact == contactType){
            // UnknownContact matches only numbers that resolve to no contact.
            String id = app.core.AppUtils3.getContactLookupKeyByPhoneNumber(context,phoneNumber);
            if(id == null){
                return true;
            }
        }

        // Reached by a SelectedContact that does not match, an UnknownContact whose number belongs
        // to a contact, or a null type.
        return false;
    }

    public void setContactTypes(ContactType[] contactTypes){
        this.contactTypes = contactTypes;
    }

    public void setContact(ContactType newContactType, String contactId)
    {
        this.contactType = newContactType;
        this.contactValue = contactId;
    }

    public void setContactType(ContactType newContactType)
    {
        this.contactType = newContactType;
    }

    public ValidationResult validate(){
        // Only SelectedContact, SelectedPhoneNumber and ManualPhoneNo need a value; the rest are
        // valid as they stand.
        if(ContactType.All == contactType)
        {
            return ValidationResult.valid();
        }
        else if(ContactType.SelectedContact == contactType)
        {
            if(contactValue != null)
            {
                return ValidationResult.valid();
            }
            else
            {
                return new ValidationResult(false, false, R.string.must_select_contact);
            }
        }
        else if(ContactType.SelectedPhoneNumber == contactType)
        {
            if(contactValue != null)
            {
                return ValidationResult.valid();
            }
            else
            {
                return new ValidationResult(false, false, R.string.must_select_phone_number);
            }
        }
        else if(ContactType.ManualPhoneNo == contactType)
        {
            if(contactValue != null)
            {
                return ValidationResult.valid();
            }
            else
            {
                return new ValidationResult(false, false, R.string.must_select_phone_number);
            }
        }
        else if(ContactType.LastCaller == contactType)
        {
            return ValidationResult.valid();
        }
        else if(ContactType.LastSMS == contactType)
        {
            return ValidationResult.valid();
        }
        else if(ContactType.UnknownContact == contactType)
        {
            return ValidationResult.valid();
        }
        //Safe fall through on error
        else
        {
            // Reached only when contactType is null.
            return new ValidationResult(false, false, R.string.internal_validation_error);
        }
    }

    @Override
    public String toString()
    {
        // E.g. SelectedContact with key "k1" gives "1;k1", and a null value is written as "null".
        // A null contactType throws here.
        String temp =  Integer.toString(contactType.ordinal()) + ";" + contactValue;
        return  temp;
    }
}
