package app.data;

/**
 * The host of the rules list (MyRulesFragment): the list adapter and its item views hold it and
 * hand rule actions back to it.
 */
public interface RuleActionCallback {
}
