/*
 * A Recommendation built from JSON by its superclass that also carries a RuleDefinition; the
 * constructor leaves rule null, so it must be assigned before the adapter binds the item.
 */
package app.automation.ui;

import org.json.JSONException;
import org.json.JSONObject;

import app.rule.RuleDefinition;

public final class RuleRecommendationItem extends Recommendation
{
	public RuleDefinition rule;
	
	
	
	public RuleRecommendationItem(final JSONObject json) throws JSONException
	{
		super(json);

		return;
	}



}

// EOF
