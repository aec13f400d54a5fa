/*
 * Parses a recommendation from JSON by its RecommendationType string. fromJson builds a
 * RuleRecommendationItem holding a RuleDefinition for Analyzer and a CachedSettings holding a
 * RuleWrapper for Market, and returns null for any other type.
 */
package app.automation.ui;

import org.json.JSONException;
import org.json.JSONObject;

import app.market.RuleWrapper;
import app.rule.RuleDefinition;

public abstract class Recommendation {
    public int recommendationType;

    /**
     * Analyzer sets 1 and Market sets 2; any other type leaves 0, and a missing key throws
     * JSONException.
     */
    public Recommendation(JSONObject json) throws JSONException {
        String type = json.getString("RecommendationType");
        if (type.equals("Analyzer")) {
            this.recommendationType = 1;
        } else if (type.equals("Market")) {
            this.recommendationType = 2;
        }
    }

    public static Recommendation fromJson(JSONObject json) throws JSONException {
        String type = json.getString("RecommendationType");
        if (type.equals("Analyzer")) {
            RuleRecommendationItem recommendation = new RuleRecommendationItem(json);
            recommendation.rule = new RuleDefinition(json);
            return recommendation;
        }
        if (type.equals("Market")) {
            CachedSettings recommendation = new CachedSettings(json);
            recommendation.info = new RuleWrapper(json);
            return recommendation;
        }

        return null;
    }
}
