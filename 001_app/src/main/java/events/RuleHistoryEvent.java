package events;

import app.data.TimedString;

/**
 * Posted on the EventBus when the service adds a triggered-rule history record.
 */
public class RuleHistoryEvent {

    public final int kind;
    public TimedString record;

    public RuleHistoryEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "RuleHistoryEvent{kind=" + kind + ", record=" + record + "}";
    }
}
