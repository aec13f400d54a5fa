package com.intel.context.rules.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.intel.context.rules.action.sms.DeliveredReceiver;
import com.intel.context.rules.action.sms.SentReceiver;

import java.util.ArrayList;

/**
 * Sends an SMS message to a required phone number. Long messages are split
 * into several parts.
 */
public final class SendMessage implements IRuleAction {
	/**
	 * These are the action strings of the sent and delivered broadcasts. The PendingIntents and
	 * the receiver filters must use the same values.
	 */
	public static final String SENT = "SMS_SENT";
	public static final String DELIVERED = "SMS_DELIVERED";

	private String mMessage;
	private String mPhone;

	/**
	 * Creates a SendMessage object that will send SMS to the required phone
	 * number.
	 * 
	 * @param phone
	 *            the destination phone number
	 * @param message
	 *            the message text
	 */
	public SendMessage(String phone, String message) {
		this.mPhone = phone;
		this.mMessage = message;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void execute(Context context) {
		// Both PendingIntents use request code 0 and flags 0, so repeated calls get back the same
		// PendingIntent for each action.
		PendingIntent sendPI = PendingIntent.getBroadcast(context, 0,
				new Intent(SENT), 0);
		PendingIntent deliveryPI = PendingIntent.getBroadcast(context, 0,
				new Intent(DELIVERED), 0);
		// ---run when the SMS has been sent---
		context.registerReceiver(new SentReceiver(context), new IntentFilter(
				SENT));
		// ---run when the SMS has been delivered---
		context.registerReceiver(new DeliveredReceiver(context),
				new IntentFilter(DELIVERED));
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits the text into parts that each fit one SMS. A short message gives a
		// single part.
		ArrayList<String> parts = smsManager.divideMessage(mMessage);
		// One sent intent and one delivered intent are passed, whatever the number of parts.
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		sentIntents.add(sendPI);
		ArrayList<PendingIntent> deliveredIntents = new ArrayList<PendingIntent>();
		deliveredIntents.add(deliveryPI);
		smsManager.sendMultipartTextMessage(mPhone, null, parts, sentIntents,
				deliveredIntents);
	}
}
