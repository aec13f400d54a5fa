/*
 * Fetches recommended rules on a background thread and turns the response's "Rules" array into a
 * list of Recommendation objects. Entries that fail to parse are logged and skipped, so one bad
 * entry does not drop the rest. A network failure or any other error gives null, while a null
 * response or a missing or empty array gives an empty list, so callers can tell the two apart.
 */
package app.automation.ui;

import DorneRio.Services.LogServices;
import DorneRio.Services.NoNetworkException;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.core.AppLog;
import app.core.RulesMarketServices;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RuleRecommendationsLoader extends AsyncTaskLoader {
    public RuleRecommendationsLoader(Context context) {
        super(context);
    }

    @Override
    public final void onStartLoading() {
        // Loads only when content has changed since the last delivery; otherwise nothing is
        // started here.
        if (takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    public final Object loadInBackground() {
        ArrayList<Recommendation> recommendations = null;
        try {
            JSONObject response = RulesMarketServices.fetchRecommendedRules(getContext());
            recommendations = new ArrayList<>();
            if (response != null) {
                JSONArray jsonRules = response.optJSONArray("Rules");
                if (jsonRules != null && jsonRules.length() > 0) {
                    for (int i = 0; i < jsonRules.length(); i = i + 1) {
                        try {
                            JSONObject jsonRecommendation = jsonRules.getJSONObject(i);
                            Recommendation recommendation = Recommendation.fromJson(jsonRecommendation);
                            recommendations.add(recommendation);
                        } catch (Exception e) {
                            AppLog.log(LogServices.LogSeverity.Warning, "Failed loading rule recommendation", e);
                        }
                    }
                    // Collections.sort is stable and kind 0 compares every pair as equal, so the
                    // list keeps the response order.
                    Collections.sort(recommendations, new SortComparator(0));
                }
            }
        } catch (NoNetworkException e) {
            // No network: nothing loaded
            return null;
        } catch (Exception e) {
            AppLog.log(LogServices.LogSeverity.Error, "Unexpected error while loading rule recommendations", e);
            return null;
        }
        return recommendations;
    }
}
