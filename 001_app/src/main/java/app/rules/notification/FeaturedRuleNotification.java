/*
 * Variant of RuleNotificationBase for featured rules: order 4, a title from string resources, body
 * text formatted from the parsed rule's description, and the FeaturedRule type that the base class
 * puts into the details intent.
 */
package app.rules.notification;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import ixriNor.mainPackage.RuleNotificationHandlerActivity;

import app.state.FindState;

import app.core.AppHelpers;

/**
 * Set up and build a notification for featured rules
 */
public final class FeaturedRuleNotification extends RuleNotificationBase {

    @Override
    public final int getOrder() {
        return 4;
    }

    @Override
    public final String getTitle() {
        return AppHelpers.getStringResource(R.string.featured_rule_notification_title);
    }

    @Override
    public final String buildText(FindState params) {
        // Reached only after a successful parse, so params.rule holds a Rule.
        return AppHelpers.getFormattedString(R.string.featured_rule_notification_text, ((Rule) params.rule).description);
    }

    @Override
    public final RuleNotificationHandlerActivity.RuleNotificationType getNotificationType() {
        return RuleNotificationHandlerActivity.RuleNotificationType.FeaturedRule;
    }
}
