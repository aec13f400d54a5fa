/*
 * Holds a market rule wrapper next to the recommendation data that the superclass parses from a
 * JSON object.
 */
package app.automation.ui;

import app.market.RuleWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public final class CachedSettings
extends Recommendation {
    public RuleWrapper info;

    public CachedSettings(JSONObject jSONObject) throws JSONException {
        super(jSONObject);
    }
}
