package com.intel.context.rules.learner;

import java.util.Map;

/**
 * This class permits to translate a classifier's result to a rule.
 * If a classifier think that the conditions ({"stateIdentifier":"value"})
 * trigger the action of a rule (actionValue), it returns a SuggestedRule class.
 *
 */
public final class SuggestedRule {
    private String actionValue;
    private Map<String, String> conditionValues;
    private int id;

    /**
     * @param action
     *            : action of the Suggested rule
     * @param conditions
     *            : conditions of the SuggestedRule
     */
    public SuggestedRule(final String action, final Map<String, String> conditions) {
        actionValue = action;
        conditionValues = conditions;
        // The id is computed once, from the action text joined with the decimal hash of the map's
        // contents. Equal action and equal map entries give equal ids. A null map throws
        // NullPointerException here.
        id = (actionValue + String.valueOf(conditionValues.hashCode())).hashCode();
    }

    /**
     * @return The action of the SuggestedRule
     */
    public String getActionValue() {
        return actionValue;
    }

    /**
     * @return the conditions
     */
    public Map<String, String> getConditionValues() {
        // This is the map passed to the constructor. Changing it later does not update the id
        // fixed at construction.
        return conditionValues;
    }

    /**
     * @return the id. An id is created with the hashCode of conditionValues
     *         and the value of the action.
     */
    public int getId() {
        return id;
    }
}
