/*
 * Variant of RuleNotificationBase for recommended rules: order 5, a string-resource title, body
 * text formatted from the parsed rule's description, and the RuleRecommendation type that the base
 * sends with its details intent.
 */
package app.rules.notification;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import ixriNor.mainPackage.RuleNotificationHandlerActivity;

import app.state.FindState;

import app.core.AppHelpers;

/**
 * Set up and build a notification for recommended rules
 */
public final class RuleRecommendationNotification extends RuleNotificationBase {

    @Override
    public final int getOrder() {
        return 5;
    }

    @Override
    public final String getTitle() {
        return AppHelpers.getStringResource(R.string.recommended_rule_notification_title);
    }

    @Override
    public final String buildText(FindState params) {
        // Reached only after a successful parse, so params.rule holds a Rule.
        return AppHelpers.getFormattedString(R.string.recommended_rule_notification_text, ((Rule) params.rule).description);
    }

    @Override
    public final RuleNotificationHandlerActivity.RuleNotificationType getNotificationType() {
        return RuleNotificationHandlerActivity.RuleNotificationType.RuleRecommendation;
    }
}
