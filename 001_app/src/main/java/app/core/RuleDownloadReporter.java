/*
 * Background task that tells the rules-market server that a global rule was downloaded from a
 * notification. It builds a JSON body that names the user by email, or by device identifier when
 * there is no email. It then adds the rule id and the notification type's ordinal, posts the body,
 * and logs any exception at error level.
 */
package app.core;

import DorneRio.Services.LogServices;

import android.content.Context;

import ixriNor.mainPackage.RuleNotificationHandlerActivity;

import org.json.JSONObject;

public final class RuleDownloadReporter implements Runnable {
    public final Long globalRuleId;
    public final Context context;
    public final RuleNotificationHandlerActivity.RuleNotificationType notificationType;

    public RuleDownloadReporter(Context context, Long globalRuleId, RuleNotificationHandlerActivity.RuleNotificationType notificationType) {
        this.context = context;
        this.globalRuleId = globalRuleId;
        this.notificationType = notificationType;
    }

    @Override
    public void run() {
        Context context = this.context;
        try {
            String userId = RulesMarketServices.getUserEmail(context);
            JSONObject jsonBody = new JSONObject();
            // When both the email and the identifier are null, the body carries no user field and
            // is still sent.
            if (userId != null) {
                jsonBody.put("UserEmail", userId);
            } else {
                String userIdentifier = RulesMarketServices.getUserIdentifier(context);
                if (userIdentifier != null) {
                    jsonBody.put("DeviceId", userIdentifier);
                }
            }
            jsonBody.put("GlobalRuleId", this.globalRuleId);
            // The ordinal follows the enum's declaration order, so reordering RuleNotificationType
            // changes the number sent to the server.
            jsonBody.put("NotificationType", this.notificationType.ordinal());
            AppUtils.webPostJsonSafe("DorneRioRulesMarket", "reportDownloadRuleByNotification", 0, 0, jsonBody);
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Error reporting rule download by notification to server", e);
        }
    }

}
