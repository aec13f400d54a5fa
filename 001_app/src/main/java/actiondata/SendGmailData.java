/*
 * Holds the sender account, recipient list, subject and body for an email action sent from a Gmail
 * account, and validates them in a fixed order. getDescriptor stops at the first problem: no
 * sender; an unauthenticated sender unless skipAuthCheck is set; no recipients; any malformed
 * recipient; a blank subject; and finally a blank body. The blank body is the only case reported
 * with both flags true. deserialize raises inFieldUpdate for the duration of the base class's
 * parsing.
 */
package actiondata;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.mainPackage.R;

import app.collections.AccountsLov;
import app.core.AppUtils2;
import app.data.DataFieldDescriptor;
import app.data.SensorStateBase;
import app.data.SerializableData;
import app.data.StringWithKeywords;
import app.data.TriggerInfo;
import app.tasks.ActionUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;


public final class SendGmailData extends SerializableData {
    public AccountsLov from;

    public String emailRecipients;

    public StringWithKeywords emailSubject;

    public StringWithKeywords emailText;

    /**
     * When true, getDescriptor skips the Gmail authentication check on the sender.
     */
    public boolean skipAuthCheck;
    /**
     * True only while super.deserialize is running. If the base call throws, the reset below is
     * skipped and the flag stays true.
     */
    public boolean inFieldUpdate;

    @Override
    public final void deserialize(final String serializedData) {
        // The flag is set before parsing starts so that it is visible during the base class's
        // field assignments.
        inFieldUpdate = true;

        super.deserialize(serializedData);

        inFieldUpdate = false;
    }

    @Override
    public final TriggerInfo getDescriptor() {

        // Check if there's no selected source

        if (from.getSingleValue() == null) {
            // Reached when the account list has no selection. The from field itself must be
            // non-null, or the check above throws.
            return new TriggerInfo(R.string.validation_error_gmail_account_not_selected,
                                    false,
                                    false);
        }

        // Check if the account is not authenticated

        if ((!skipAuthCheck) && (!AppUtils2.isGmailAccountAuthenticated(AppContextHolder.appContext, (String) from.getSingleValue()))) {
            // The check uses the app-wide context and the selected value cast to String. Setting
            // skipAuthCheck bypasses it entirely.
            return new TriggerInfo(R.string.validation_error_gmail_account_not_authenticated,
                                    false,
                                    false);
        }

        // Both null and "" mean no recipients. Whitespace-only text passes this check and is left
        // to the parser below.
        if ((emailRecipients == null) || (emailRecipients.length() == 0)) {
            return new TriggerInfo(R.string.validation_error_no_recipients_selected,
                                    false,
                                    false);
        }

        // Check if recipients not valid

        try {
            for (InternetAddress address : InternetAddress.parse(emailRecipients, true)) {
                if (address != null) {
                    address.validate();
                    final String addressString = address.getAddress();
                    if (!Pattern.compile("^[!#-'\\*\\+\\-/0-9=\\?A-Z\\^_`a-z{-~]+(\\.[!#-'\\*\\+\\-/0-9=\\?A-Z\\^_`a-z{-~]+)*@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*(\\.[A-Za-z]{2,})$")
                            .matcher(addressString).matches()) {
                        // Thrown only to reach the shared catch, so a pattern failure reports the
                        // same error as a parse failure.
                        throw new AddressException();
                    }
                }
            }
        } catch (Exception e) {
            // The catch covers every Exception, so any failure in the loop gives this result, not
            // just AddressException.
            return new TriggerInfo(R.string.validation_error_recipients_are_invalid,
                                    false,
                                    false);
        }

        // Check if subject is empty. Body may be empty but we'll warn against that.

        if (emailSubject.value.trim().length() == 0) {
            // emailSubject and its value must be non-null. Whitespace-only text such as "   "
            // counts as empty.
            return new TriggerInfo(R.string.validation_error_email_subject_is_empty,
                                    false,
                                    false);
        }

        if (emailText.value.trim().length() == 0) {
            // Unlike every earlier check, this one passes true for both flags, so an empty body is
            // reported differently from the hard errors above.
            return new TriggerInfo(R.string.validation_warning_email_body_is_empty,
                                    true,
                                    true);
        }

        return TriggerInfo.EMPTY;
    }

    @Override
    public final ArrayList<DataFieldDescriptor> getSubItems() {
        final ArrayList<DataFieldDescriptor> items = new ArrayList<>();

        // Editor order is from, emailRecipients, emailSubject, then emailText, with the last added
        // through ActionUtils.addRequiredApp.
        items.add(new DataFieldDescriptor("from",
                                                R.string.data_field_desc_send_gmail_action_data_sender_email,
                                                R.string.data_field_display_name_send_gmail_action_data_sender_email));
        items.add(new DataFieldDescriptor("emailRecipients",
                                                R.string.data_field_desc_send_gmail_action_data_email_recipients,
                                                R.string.data_field_display_name_send_gmail_action_data_email_recipients));
        items.add(new DataFieldDescriptor("emailSubject",
                                                R.string.data_field_desc_send_gmail_action_data_email_subject,
                                                R.string.data_field_display_name_send_gmail_action_data_email_subject));

        ActionUtils.addRequiredApp(
            "emailText",
            R.string.data_field_desc_send_gmail_action_data_email_text,
            R.string.data_field_display_name_send_gmail_action_data_email_text,
            items);
        return items;
    }

    @Override
    public final ArrayList<SensorStateBase> getItems() {
        final ArrayList<SensorStateBase> items = new ArrayList<>();

        // Gives two summary rows: the sender account's description and the raw recipient string,
        // which may be null. The from field must be non-null here.
        items.add(new SensorStateBase(
                                        R.string.data_field_desc_send_gmail_action_data_sender_email,
                                        R.string.data_field_display_name_send_gmail_action_data_sender_email,
                                        "from",
                                        from.getDescription(),
                                        false));
        items.add(new SensorStateBase(
                                        R.string.data_field_desc_send_gmail_action_data_email_recipients,
                                        R.string.data_field_display_name_send_gmail_action_data_email_recipients,
                                        "emailRecipients",
                                        emailRecipients,
                                        false));
        return items;
    }
}
