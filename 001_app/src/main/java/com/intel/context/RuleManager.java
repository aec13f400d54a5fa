/*
 * Lists the rules that are active in the engine or stored, lists active learners, and reads or
 * sets the operation mode through static state on RuleStore and RuleLearnerController. Rule
 * lookups first get the shared rule engine session from SensingUtils and build a RuleStore with
 * it. collectRules then rebuilds each EvaluatedRule as a public Rule, which parses and checks its
 * condition again.
 */
package com.intel.context;

import com.intel.context.exception.RulesException;
import com.intel.context.rules.engine.RuleStore;
import com.intel.context.rules.engine.session.RuleEngineSession;
import com.intel.context.rules.engine.evaluator.EvaluatedRule;
import com.intel.context.rules.learner.RuleLearnerController;
import com.intel.util.SensingUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RuleManager {

    /**
     * Each mode carries a fixed integer, 0, 1 or 2, that getValue returns.
     */
    public enum RULE_OPERATION_MODE {
        ECONOMY(0),
        REGULAR(1),
        FAST(2);

        private int value;

        RULE_OPERATION_MODE(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * The RuleStore is built with the session before the static getActive call reads the active
     * set; passing true makes collectRules attach each evaluated item to its Rule.
     */
    public final List<Rule> getActiveRules() throws RulesException {

        final List<Rule> rules = new ArrayList<Rule>();

        final RuleEngineSession session = SensingUtils.getRuleEngineSession();
        new RuleStore(session);
        final List<EvaluatedRule> activeRules = RuleStore.getActive();
        collectRules(activeRules, rules, true);

        return rules;
    }

    /**
     * Stored rules come from the instance method getStored; passing false skips the reflective
     * field assignment.
     */
    public final List<Rule> getStoredRules() throws RulesException {
        final List<Rule> rules = new ArrayList<Rule>();
        final RuleEngineSession session = SensingUtils.getRuleEngineSession();
        final RuleStore rulesStore= new RuleStore(session);
        final List<EvaluatedRule> ersActive = rulesStore.getStored();
        collectRules(ersActive, rules, false);
        return rules;
    }

    /**
     * A controller is constructed before the static getActive call, in the same way getActiveRules
     * builds a RuleStore first.
     */
    public final List<RuleLearner> getActiveLearners() {
        new RuleLearnerController();
        return RuleLearnerController.getActive();
    }

    /**
     * get current rule operation modes.
     * 
     * @return ruleOperationMode
     */
    public final RULE_OPERATION_MODE getOperationMode() {

        return RuleStore.getOperationMode();
    }

    /**
     * set rule operation modes.
     * 
     * @param mode
     *            operation mode to be set.
     */
    public final void setOperationMode(RULE_OPERATION_MODE mode) {
        RuleStore.setOperationMode(mode);
    }

    /**
     * Rebuilds each evaluated rule from its name, description, condition and both action lists.
     * When fromEngine is true, reflection looks up a declared field named mRule on the Rule and
     * sets it to the evaluated item. Any exception, including a syntax error raised by the Rule
     * constructor, becomes a RulesException with the same message. The first failure ends the
     * loop, and the exception replaces the list the caller would have returned.
     */
    private static void collectRules(List<EvaluatedRule> ersActive,
            List<Rule> rules, Boolean fromEngine) throws RulesException {
        Iterator<EvaluatedRule> it = ersActive.iterator();
        while (it.hasNext()) {
            EvaluatedRule item = (EvaluatedRule) it.next();
            Rule r;
            try {
                r = new Rule(item.getName(), item.getDescription(),
                        item.getCondition(),  item.getActionsTrue(), item.getActionsFalse());

                if (fromEngine) {
                    Field mRule = r.getClass().getDeclaredField("mRule");
                    mRule.setAccessible(true);
                    mRule.set(r, item);
                }

                rules.add(r);
            } catch (IllegalArgumentException e) {
                new StringBuilder().append("Error obtaining active rules: ").append(e.getMessage());
                throw new RulesException(e.getMessage());
            } catch (IllegalAccessException e) {
                new StringBuilder().append("Error obtaining active rules: ").append(e.getMessage());
                throw new RulesException(e.getMessage());
            } catch (SecurityException e) {
                new StringBuilder().append("Error obtaining active rules: ").append(e.getMessage());
                throw new RulesException(e.getMessage());
            } catch (NoSuchFieldException e) {
                new StringBuilder().append("Error obtaining active rules: ").append(e.getMessage());
                throw new RulesException(e.getMessage());
            } catch (Exception e) {
                new StringBuilder().append("Error obtaining active rules: ").append(e.getMessage());
                throw new RulesException(e.getMessage());
            }
        }
    }
}
