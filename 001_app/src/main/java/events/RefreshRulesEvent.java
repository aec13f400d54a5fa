package events;

/**
 * Posted on the EventBus when the stored rules changed, so the screens that show them reload.
 */
public class RefreshRulesEvent {

    public final int kind;

    public RefreshRulesEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "RefreshRulesEvent{kind=" + kind + "}";
    }
}
