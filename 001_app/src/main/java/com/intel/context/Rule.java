package com.intel.context;

import com.intel.context.exception.RulesException;
import com.intel.context.rules.action.IRuleAction;
import com.intel.context.rules.engine.RuleStore;
import com.intel.context.rules.engine.session.RuleEngineSession;
import com.intel.context.rules.engine.evaluator.ForwardChangingRule;
import com.intel.context.rules.engine.evaluator.error.RuleError;
import com.intel.util.SensingUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Represents a Rule. A rule has an expression and the actions to be executed
 * when the expression evaluates to TRUE or FALSE.
 */
public final class Rule {
	
	
    /**
     * Assigned only at the end of the constructor, after the syntax check. A rule with invalid
     * syntax is never created, so this is set on every instance.
     */
    private ForwardChangingRule forwardChangingRule = null;
    
    
    /**
     * Initializes a new instance of the rule with the specified name, description, expression and actions.
     * The expression is parsed and checked at the moment of the creation of the rule, if the check fails
     * an IllegalArgumentException with the error messages is thrown.
     * 
     * @param name Rule's name 
     * @param description Rule's description
     * @param expression Condition or expression that once is executed can be TRUE or FALSE. If TRUE all the actions in onTrueActions are going to be
     * executed. If FALSE all the actions in onFalseActions are going to be executed.
     * @param onTrueActions Actions to be executed when the expression is TRUE
     * @param onFalseActions Actions to be executed when the expression is FALSE
     */
    public Rule(final String name, final String description, final String expression, 
            final List<IRuleAction> onTrueActions, final List<IRuleAction> onFalseActions) {
    	//construct new forward changing rule
        ForwardChangingRule rule = new ForwardChangingRule(name, description, expression);
        //parse the expression
        rule.parseExpression();
        //validate if the provided expression is valid or not
        if (!rule.evaluateSyntax()) {
        	// All syntax errors are joined into one message, each followed by a newline. Example:
        	// two errors give "a\nb\n".
        	Iterator iterator = rule.getErrors().iterator();
        	String errorMessage = "";
        	while (iterator.hasNext()) {
        		errorMessage += ((RuleError) iterator.next()).getMessage() + "\n";
        	}
        	throw new IllegalArgumentException(errorMessage);
        }
        // Actions are attached only once the expression is valid. Either list may be null; the
        // four-argument constructor passes null for the false actions.
        rule.setOnTrueActions(onTrueActions);
        rule.setOnFalseActions(onFalseActions);
        
        forwardChangingRule = rule;
    }
    
    /**
     * Initializes a new instance of the rule with the specified name, description, expression and actions
     * to execute if the conditions are met.
     * 
     * @param name Rule's name 
     * @param description Rule's description
     * @param expression Condition or expression that once is executed can be TRUE or FALSE. If TRUE all the actions in onTrueActions are going to be
     * executed.
     * @param onTrueActions Actions to be executed when the condition of the expression is met.
     */
    public Rule(final String name, final String description, final String expression, final List<IRuleAction> onTrueActions) {
    	// No actions run when the expression is FALSE.
    	this(name, description, expression, onTrueActions, null);
    }
    
    /**
     * Activates the rule.
     * 
     * @param enableProvider If there is a provider needed and disabled, this parameter allows to enable it automatically.
     * @throws RulesException 
     */
    public final void activate(final Boolean enableProvider) throws RulesException {
    	// Each operation builds a new RuleStore over the shared engine session; no store is kept
    	// between calls.
    	final RuleEngineSession session = SensingUtils.getRuleEngineSession();
    	final RuleStore rulesStore = new RuleStore(session);
    	// The flag is set on the rule before activation so the store sees it.
    	forwardChangingRule.enableProviderAutomatically(enableProvider);
    	rulesStore.activate(forwardChangingRule);
    }
    
    /**
     * Activates the rule, enabling needed providers automatically.
     * 
     * @throws RulesException 
     */
    public final void activate() throws RulesException {
    	// Defaults to enabling needed providers.
    	this.activate(true);
    }
    
    /**
     * Deactivates the rule. 
     */
    public final void deactivate() {
    	final RuleEngineSession session = SensingUtils.getRuleEngineSession();
    	final RuleStore rulesStore = new RuleStore(session);
    	rulesStore.deactivate(forwardChangingRule);
    }
    
    /**
     * Stores the rule.
     * @throws RulesException 
     */
    public final void save() throws RulesException {
    	final RuleEngineSession session = SensingUtils.getRuleEngineSession();
    	final RuleStore rulesStore = new RuleStore(session);
    	rulesStore.save(forwardChangingRule);
    }
    
    /**
     * Removes the rule.
     */
    public final void remove() {
    	final RuleEngineSession session = SensingUtils.getRuleEngineSession();
    	final RuleStore rulesStore = new RuleStore(session);
    	rulesStore.remove(forwardChangingRule);
    }

    public final List<IRuleAction> getOnTrueActions() {
        // Returns whatever the underlying rule holds, including a null false-actions list.
        return this.forwardChangingRule.getActionsTrue();
    }

    public final List<IRuleAction> getOnFalseActions() {
        return this.forwardChangingRule.getActionsFalse();
    }

    public final String getName() {
    	return this.forwardChangingRule.getName();
    }
    
    public final String getDescription() {
    	return this.forwardChangingRule.getDescription();
    }
}
