package ui;

import DorneRio.BaseClasses.Rule;

import java.util.Comparator;

/**
 * Orders rules for the rules list. Kind 4 is creation order: rule ids are compared as strings.
 */
public final class RuleComparator implements Comparator {

	public final int kind;

	public RuleComparator(int kind) {
		this.kind = kind;
	}

	@Override
	public int compare(Object first, Object second) {
		return ((Rule) first).ruleId.compareTo(((Rule) second).ruleId);
	}
}
