/*
 * Reads the sender, recipient, subject and body from the launching intent and passes them to
 * AppUtils2.authenticateGmail. If anything throws, it shows the user a toast describing the failed
 * action, then closes.
 */
package ixriNor.mainPackage;

import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import android.app.Activity;
import android.os.Bundle;

import app.core.AppHelpers;
import app.core.GmailAction;
import app.core.AppUtils2;
import app.core.AppLog;


/**
 * Builds a GmailAction from the intent extras and passes it to AppUtils2.authenticateGmail. The
 * activity finishes whether or not that call succeeds.
 */
public class SendEmailDummyActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Set only when still null; later calls here read AppContextHolder.appContext as the context.
        if (AppContextHolder.appContext == null) AppContextHolder.appContext = getApplicationContext();

        try {
            // All four values are read as string extras, and a missing one stays null on the
            // action.
            String fromEmail = getIntent().getStringExtra("extra_send_email_from");
            String toEmail = getIntent().getStringExtra("extra_send_email_to");
            String subject = getIntent().getStringExtra("extra_send_email_subject");
            String body = getIntent().getStringExtra("extra_send_email_body");

            AppLog.verbose("Before sending email");

            GmailAction gmailAction = new GmailAction();
            gmailAction.subject = subject;
            gmailAction.body = body;
            gmailAction.sender = fromEmail;
            gmailAction.recipient = toEmail;

            // This activity is passed as the context, so the call gets a live activity before
            // finish() runs.
            AppUtils2.authenticateGmail(this, fromEmail, gmailAction);

            AppLog.verbose("After sending email");
        } catch (Exception ex) {
            AppLog.log(LogServices.LogSeverity.Error, "Error while sending email", ex);

            try {
                String toEmail = getIntent().getStringExtra("extra_send_email_to");

                // Builds the failure text by putting the subject and the recipient into the action
                // description, then putting that into the failure message.
                String errorMessage = AppHelpers.getFormattedString(R.string.rule_log_action_failed_unknown_reason,
                        AppHelpers.getFormattedString(R.string.action_desc_send_gmail_action,
                                getIntent().getStringExtra("extra_send_email_subject"),
                                toEmail));

                // The toast uses AppContextHolder.appContext, which onCreate has already made
                // non-null.
                AppHelpers.showToastMessage(AppContextHolder.appContext,
                        errorMessage,
                        false);
            } catch (Exception reportException) {
                // A failure while reporting is caught here as well, so finish() still runs.
                AppLog.log(LogServices.LogSeverity.Error, "Error while reporting failed email to user and rule log", reportException);
            }

        }

        finish();
    }
}
