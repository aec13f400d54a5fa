package app.collections;

import DorneRio.BaseClasses.Rule;

import ixriNor.mainPackage.RulesManagerNew;

import app.data.ListOfValues;

import java.util.ArrayList;

// This lov exposes the list of configured rules
public final class RulesLov extends ListOfValues
{
	@Override
	public Object parseValue(String rawValue)
	{
		return rawValue;
	}

	@Override
	public void loadValues()
	{
		// A null rules list leaves this empty. Each rule id is the value and its description the
		// label.
		ArrayList<Rule> rules = RulesManagerNew.getRules();
		if (rules != null) {
			for (Rule rule : rules) {
				addValue(rule.ruleId, rule.description);
			}
		}
	}



	@Override
	public boolean shouldCacheValues()
	{
		// Do not cache the rules list
		return false;
	}

}
