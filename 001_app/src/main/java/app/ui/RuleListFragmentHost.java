package app.ui;

/**
 * Host of the rule lists (MyRulesFragment). Rule cards hold it weakly and cast it back to the
 * fragment to update its lists.
 */
public interface RuleListFragmentHost {
}
