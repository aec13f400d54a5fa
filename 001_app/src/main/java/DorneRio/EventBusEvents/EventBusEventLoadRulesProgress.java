/*
 * Carries one progress step of rule loading on the event bus. It records which phase and thread
 * side is reported and, for per-rule steps, the rule with its position in the total. Its fields
 * are set only by the constructors.
 */
package DorneRio.EventBusEvents;

import DorneRio.BaseClasses.Rule;

public class EventBusEventLoadRulesProgress extends EventBusEvent {
    

    public enum LoadRulesProgressType {
        BeforeLoadMainThread,
        BeforeLoadWorkerThread,
        RuleLoadedMainThread,
        RuleLoadedWorkerThread,
        AfterLoadWorkerThread,
        AfterLoadMainThread
    }

    private final LoadRulesProgressType progressType;
    private int totalRules;
    private int ruleIndex;
    private Rule rule;
    

    /**
     * The phase-only form leaves rule null and both counts at zero, so toString prints only the
     * progress type.
     */
    public EventBusEventLoadRulesProgress(LoadRulesProgressType progressType){
        super(7);
        this.progressType = progressType;
    }

    /**
     * Used for per-rule steps. ruleIndex and totalRules are stored as given, with no range checks.
     */
    public EventBusEventLoadRulesProgress(LoadRulesProgressType progressType, Rule rule, int ruleIndex, int totalRules){
        super(7);
        this.progressType = progressType;
        this.rule = rule;
        this.ruleIndex = ruleIndex;
        this.totalRules = totalRules;
    }

    public int getTotalRules() {
        return totalRules;
    }

    public int getRuleIndex() {
        return ruleIndex;
    }

    public LoadRulesProgressType getProgressType() {
        return progressType;
    }

    public Rule getRule() {
        return rule;
    }

    @Override
    public String toString() {
        if(rule == null){
            return "{progressType: " + progressType + "}";
        }
        return "{progressType: " + progressType +
                ", ruleId: " + rule.ruleId +
                ", ruleName: " + rule.description +
                "}";
    }
}
