package app.trigger;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.SerializableData;
import app.trigger2.SmsTextTrigger;

/**
 * Trigger that is fired when receiving an SMS with a specified text
 */
public final class SmsWithTextTrigger extends SystemTrigger {

    ///////////////////////////////// Public Methods //////////////////////////////////

    /**
     * Handles an incoming SMS broadcast
     *
     * @param context the receiving context
     * @param intent  the received SMS intent
     */
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        SmsMessage messages[] = getSmsMessages(intent);
        SmsTextTrigger triggerData = (SmsTextTrigger) this.data;
        String text = triggerData.value;
        // The parts of a long message are joined, so the full text is checked once.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < messages.length; ++i) {
            // Get message part text
            body.append(messages[i].getMessageBody());
        }
        if (messages.length > 0) {
            String textSms = body.toString();
            // The full message body is written to the debug log.
            AppLog.debug("Received SMS with text {" + textSms + "}");
            // Exact mode compares ignoring case, and contains mode lowercases both sides. With
            // empty text in contains mode, every message matches.
            if ((triggerData.exactMatch && textSms.equalsIgnoreCase(text)) || (!triggerData.exactMatch && textSms.toLowerCase().contains(text.toLowerCase()))) {
                // The first part of the message is stored.
                lastSms = messages[0];
                listener.onTriggerLaunched(this);
            }
        }
    }

    public SmsWithTextTrigger(int actId) {
        super(actId);
    }

    @Override
    public final SerializableData createData() {
        SmsTextTrigger result = new SmsTextTrigger();
        // With the default empty text and exact matching, only a message with an empty body
        // matches.
        result.value = "";
        result.exactMatch = true;
        return result;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }


    /**
     * Gets this trigger's description
     *
     * @return This trigger's description
     */
    @Override
    public final String getDisplayName() {
        String value = ((SmsTextTrigger) data).value;
        // Null or empty text falls back to the default description.
        if (null != value && value.length() > 0) {
            if (((SmsTextTrigger) data).exactMatch) {
                return AppHelpers.getFormattedString(R.string.trigger_desc_sms_with_text_trigger_exact, value);
            }
            return AppHelpers.getFormattedString(R.string.trigger_desc_sms_with_text_trigger_contains, value);
        } else
            return AppHelpers.getStringResource(R.string.trigger_desc_sms_with_text_trigger_default);
    }

    /**
     * Gets trigger's title
     *
     * @return Trigger's title
     */
    @Override
    public final int getTitleResId() {
        return R.string.trigger_display_name_sms_with_text_trigger;
    }

    /**
     * Get the trigger's internal name
     *
     * @return Trigger's name
     */
    @Override
    public final String getInternalName() {
        return "SMS With Text Trigger";
    }
}
