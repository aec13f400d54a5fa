/*
 * Reacts to the outcome of an email send through the MessageLogger callbacks: a message starts a
 * DispatchTask built from this object, the message and code 22 on a new thread, and an error is
 * logged and shown as a toast naming the recipient and subject description.
 */
package app.core;

import ixriNor.mainPackage.AppContextHolder;
import DorneRio.Services.LogServices;
import DorneRio.mainPackage.R;

import app.tasks2.DispatchTask;

public final class GmailAction implements MessageLogger {
    public String recipient;
    public String sender;
    public String subject;

    public String subjectDescription;
    public String body;

    @Override
    public void logMessage(String tag, String errorMessage) {
        try {
            Thread actionThread = new Thread(new DispatchTask(this, errorMessage, 22, false));
            actionThread.start();
        } catch (Exception error) {
        // Only creating and starting the thread is guarded here; exceptions thrown inside the task
        // stay on that thread.
        AppLog.log(LogServices.LogSeverity.Error, "Error sending email (2)", error);                    
    
            // Show error message
        String errorString = AppHelpers.getFormattedString(R.string.rule_log_action_failed_unknown_reason, AppHelpers.getFormattedString(R.string.action_desc_send_gmail_action , recipient, subjectDescription));
        AppHelpers.showToastMessage(AppContextHolder.appContext, errorString, false);
    }
    }

    @Override
    public void logError(String tag, Exception error) {
    // A null error still produces the toast; only the log entry differs.
    if (error != null) {
        AppLog.log(LogServices.LogSeverity.Error, "Error sending email (3)", error);                
    } else {
        AppLog.log(LogServices.LogSeverity.Error, "Error sending email (4)");            
    }

        // Show error message
    String errorString = AppHelpers.getFormattedString(R.string.rule_log_action_failed_unknown_reason, AppHelpers.getFormattedString(R.string.action_desc_send_gmail_action , recipient, subjectDescription));
    AppHelpers.showToastMessage(AppContextHolder.appContext, errorString, false);
    }
    
}
