package app.rule;

import app.data.TriggerListener;

/**
 * A trigger listener that is not a rule (the logger): its triggers report the rule id "Logger"
 * and their log records are not stored in any rule's log.
 */
public interface RuleNode extends TriggerListener {
}
