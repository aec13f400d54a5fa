package app.trigger;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.BaseClasses.ContactWrapper;
import DorneRio.Services.LogServices;
import DorneRio.Services.PermissionsServices;
import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.ContactSelection;
import app.data.SerializableData;

/**
 * Trigger that is fired when receiving an SMS from a specific contact
 */
public final class SmsFromContactTrigger extends SystemTrigger {

    ///////////////////////////////// Public Methods //////////////////////////////////

    /**
     * Handles an incoming SMS broadcast
     *
     * @param context the receiving context
     * @param intent  the received SMS intent
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Without trigger data or a selected contact, the broadcast is ignored.
        app.trigger2.SmsFromContactTrigger comrades = (app.trigger2.SmsFromContactTrigger) data;
        if (comrades != null && comrades.contact != null) {
            SmsMessage messages[] = getSmsMessages(intent);
            // Each message in the broadcast is checked on its own, and the first match from the
            // sender dispatches the trigger once for the whole broadcast.
            for (int i = 0; i < messages.length; ++i) {
                // Get sender's phone number
                String phone = messages[i].getOriginatingAddress();

                // Check if sender is a match
                try {
                    if (comrades.contact.matches(context, phone)) {
                        // The intent is parsed again and its first message is stored, whichever
                        // message matched.
                        lastSms = getSmsMessages(intent)[0];
                        listener.onTriggerLaunched(this);
                        break;
                    }
                } catch (PermissionsServices.NoPermissionsException e) {
                    // A missing permission only logs a warning, and the loop goes on with the next
                    // message.
                    AppLog.log(LogServices.LogSeverity.Warning, "No permission to check for matching phone number", e);
                }
            }
        }
    }

    public SmsFromContactTrigger(int actId) {
        super(actId);
    }

    @Override
    public final SerializableData createData() {
        app.trigger2.SmsFromContactTrigger result = new app.trigger2.SmsFromContactTrigger();
        result.contact = new ContactSelection();
        // New triggers offer these five contact types and preselect a selected contact.
        result.contact.contactTypes = new ContactWrapper.ContactType[]{ContactWrapper.ContactType.LastCaller,
                ContactWrapper.ContactType.SelectedContact,
                ContactWrapper.ContactType.SelectedPhoneNumber,
                ContactWrapper.ContactType.UnknownContact,
                ContactWrapper.ContactType.ManualPhoneNo};
        result.contact.contactType = ContactWrapper.ContactType.SelectedContact;
        return result;
    }

    /**
     * Gets this trigger's description
     *
     * @return This trigger's description
     */
    @Override
    public final String getDisplayName() {
        app.trigger2.SmsFromContactTrigger comrades = (app.trigger2.SmsFromContactTrigger) data;
        // If the data, the contact or AppContextHolder.appContext is null, the default description is
        // returned.
        if (comrades != null && comrades.contact != null && AppContextHolder.appContext != null) {

            Object contactName = null;
            // A field marked sensitive shows a placeholder string instead of the contact.
            if (comrades.isSensitiveField("contact"))
                contactName = AppHelpers.getStringResource(R.string.sensitive_field_value);
            else
                try {
                    contactName = comrades.contact.getDisplayName(AppContextHolder.appContext);
                } catch (PermissionsServices.NoPermissionsException e) {
                    AppLog.log(LogServices.LogSeverity.Warning, "No permission to get contact display name", e);
                    // Without contacts permission, the raw stored value is shown instead of the
                    // resolved name.
                    contactName = comrades.contact.contactValue;
                }

            // The resolved name may still be null, which also leads to the default description.
            if (contactName != null)
                return AppHelpers.getFormattedString(R.string.trigger_desc_sms_from_contact_trigger, contactName);
        }

        return AppHelpers.getStringResource(R.string.trigger_desc_sms_from_contact_trigger_default);
    }

    /**
     * Gets trigger's title
     *
     * @return Trigger's title
     */
    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_sms_from_contact_trigger;
    }

    /**
     * Get the trigger's internal name
     *
     * @return Trigger's name
     */
    @Override
    public final String getInternalName() {
        return "SMS From Contact Trigger";
    }

}
