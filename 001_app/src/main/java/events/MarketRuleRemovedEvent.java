package events;

/**
 * Posted on the EventBus when a rule was removed from the rules market; ruleId is its global
 * market rule id.
 */
public class MarketRuleRemovedEvent {

    public final int kind;
    public long ruleId;

    public MarketRuleRemovedEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "MarketRuleRemovedEvent{kind=" + kind + ", ruleId=" + ruleId + "}";
    }
}
