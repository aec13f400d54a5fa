package com.intel.context.rules.learner;

import com.intel.context.rules.action.ChangeWifi;

/**
 * Action type.
 * This class represents the action to learn. It links a state identifier to a
 * rule action class.
 * Actions that can be learned:
 * - WifiChange.
 */
public final class Action {
    /** Wifi change name. */
    public static final Action WifiChange = new Action("Network.ssid", ChangeWifi.class);
    /**
     * State identifier linked to the action. For WifiChange it is "Network.ssid".
     */
    private String stateIdentifier;
    private Class ruleActionClass;

    /**
     * Constructor.
     * 
     * @param inIdentifier
     *            state identifier
     * @param inActionClass
     *            action class
     */
    public Action(final String inIdentifier, final Class inActionClass) {
        stateIdentifier = inIdentifier;
        ruleActionClass = inActionClass;
    }

    /**
     * Prints only the state identifier, so WifiChange prints as "Network.ssid". Two actions that
     * share an identifier print the same.
     */
    @Override
    public String toString() {
        return stateIdentifier;
    }

    /**
     * @return the state identifier.
     */
    public String getStateIdentifier() {
        return stateIdentifier;
    }

    /**
     * @return the RuleAction Class
     */
    public Class<?> getRuleActionClass() {
        return ruleActionClass;
    }

}
