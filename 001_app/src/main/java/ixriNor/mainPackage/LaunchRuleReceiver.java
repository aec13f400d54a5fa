package ixriNor.mainPackage;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import app.core.AppLog;

import app.tasks.ActionUtils;

public class LaunchRuleReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        // Try to get the rule ID to launch.
        final String ruleId = intent.getStringExtra("rule_id");
        AppLog.debug("Launching rule by external app (" + ruleId + ")");
        if (ruleId != null) {
            // Try to get the rule that the received intent pointed to.
            final Rule rule = RulesManagerNew.getRule(ruleId);
            if (rule != null) {
                try {
                    // Execute the rule.
                    rule.action.performAction(context.getApplicationContext(), null);
                    rule.addRuleLogRecord(context.getString(R.string.rule_log_rule_executed_by_external_app),
                            context, false, Color.GREEN);

                } catch (final Exception e) {
                    // Failed to execute the rule (on the action level).
                    ActionUtils.logError("Error launching rule by external app (", ruleId, ")", e);
                }
            } else {
                AppLog.warning("Can't launch rule by external app (" + ruleId
                        + "). Rule not found");
            }
        }
    }
}
