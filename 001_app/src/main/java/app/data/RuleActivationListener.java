/*
 * Reacts to a rule's start or end trigger firing and switches the rule between active and
 * inactive: mode 0 activates, any other mode deactivates. Each switch stops the fired trigger,
 * updates the cached flag that ActivePeriod.isActiveNow reads, and then listens for the opposite
 * trigger.
 */
package app.data;

import DorneRio.BaseClasses.Rule;
import DorneRio.mainPackage.R;

import android.content.Context;

import app.core.AppLog;
import ixriNor.mainPackage.MessagesFromServiceToApp;

public final class RuleActivationListener implements TriggerListener {
    public final Context context;
    public final int mode;
    public final Rule rule;
    
    private void activate(Trigger trigger) {
        // Both branches lock on the rule's active period, so an activation and a deactivation
        // cannot interleave.
        synchronized (rule.activePeriod) {
            AppLog.info("Activating rule by trigger {Trigger=" + trigger.serialize() + "}");
            trigger.onStopListening(context);
            rule.startListener = null;
            // Setting the flag before rule.activate means a check made during activation already
            // sees the rule as active.
            ActivePeriod.setRuleActive(rule.ruleId, true);
            rule.activate(context);
            rule.listenEndTrigger(context);
        }
    }
    
    public RuleActivationListener(Rule rule, Context context, int mode) {
        this.mode = mode;
        this.rule = rule;
        this.context = context;
    }
    
    @Override
    public final void onTriggerLaunched(Trigger trigger) {
        switch(this.mode) {
            case 0:
                activate(trigger);
                break;
            default:
                // Reverses activate: clear the flag, log the end, stop the rule's listeners, tell
                // the app to refresh, then wait for the start trigger again.
                synchronized (rule.activePeriod) {
                    AppLog.info("Deactivating rule by trigger {Trigger=" + trigger.serialize() + "}");
                    trigger.onStopListening(context);
                    rule.endListener = null;
                    ActivePeriod.setRuleActive(rule.ruleId, false);
                    rule.addRuleLogRecord(context.getString(R.string.rule_log_rule_active_period_ended), context, false, -256);
                    rule.stopListening(context);
                    MessagesFromServiceToApp.sendRefreshRulesMessage(context);
                    rule.listenStartTrigger(context);
                }
                break;
        }
    }
}
