package events;

/**
 * Posted on the EventBus when the service adds a message to a rule's log.
 */
public class RuleMessageEvent {

    public final int kind;
    public String message;

    public RuleMessageEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "RuleMessageEvent{kind=" + kind + ", message=" + message + "}";
    }
}
