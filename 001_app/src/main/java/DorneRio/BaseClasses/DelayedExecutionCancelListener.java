package DorneRio.BaseClasses;

import DorneRio.mainPackage.R;

import android.content.Context;

import app.core.AppHelpers;
import app.core.AppLog;
import app.data.Trigger;
import app.data.TriggerListener;

/**
* Trigger listener that cancels the delayed execution of the rule to which it is attached
* when its trigger is launched.
*/
public final class DelayedExecutionCancelListener implements TriggerListener {
   /**
    * Holds rule to which this object is attached.
    */
   public final Rule rule;

   public DelayedExecutionCancelListener(Rule rule) {
      this.rule = rule;
   }

   /**
    * The rule log record is written before cancelDelayedExecution() is called.
    */
   @Override
   public final void onTriggerLaunched(Trigger trigger) {
      AppLog.debug("Delayed Execution Cancellation trigger launched {Trigger = " + trigger.getDisplayName() + "}");
      // The context is taken from the attached rule, not from the trigger.
      Context context = rule.context;
      rule.addRuleLogRecord(AppHelpers.getStringResource(R.string.rule_log_delayed_execution_canceled_by_trigger), context, false, android.graphics.Color.GREEN);
      rule.cancelDelayedExecution();
   }
}
