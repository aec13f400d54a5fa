package ixriNor.fragments;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import app.market.RuleWrapper;

import app.core.AppUtils3;
import app.core.RulesMarketServices;

/**
 * Pages rules from the market server. Every delivery carries all pages merged so far, not just the
 * newest page.
 */
public final class MarketRulesLoader extends AsyncTaskLoader
{
    public MarketRulesListFragment.MarketRulesListMode mode;
    public List                loadedRules;
    public int                 loadedCount;

    /**
     * null data only redelivers what is already merged. The first list is kept and grown in place.
     * Example: pages of 20 and then 7 rules give loadedCount 27.
     */
    public final void addResults(List data) {
        // super.deliverResult() does the actual delivering to the listener, so it is called once the results are merged.
        // We use <loadedRules> to merge the loaded results together

        if (null != data) {
            if (null == loadedRules)
                loadedRules = data;
            else
                loadedRules.addAll(data);

            // Page offset for the next server request; each page counts at most 20 rules
            AppUtils3.isFreeVersion();
            loadedCount += Math.min(20, data.size());
        }

        // Deliver a copy of the merged results
        super.deliverResult(null == loadedRules ? null : new ArrayList(loadedRules));
    }

    @Override
    public final void deliverResult(Object data) {
        // Every result is routed through the merge before it reaches the listener.
        addResults((List)data);
    }

    @Override
    public final Object loadInBackground() {
        ArrayList<RuleWrapper>   rules = new ArrayList<>();
        ArrayList<RuleWrapper> featuredRules = new ArrayList<>();

        AppUtils3.isFreeVersion();

        // A mode with no branch here returns an empty list.
        switch (mode) {
            case TopRules:
                RulesMarketServices.fetchRulesPage("getTopRules", loadedCount, rules, false);
                break;

            case LastestRules:
                RulesMarketServices.fetchRulesPage("getLatestRules", loadedCount, rules, false);
                // Featured rules are fetched only with the first page, flagged, and placed ahead
                // of the regular rules.
                if(loadedCount == 0) // First page also shows the featured rules
                    RulesMarketServices.fetchRulesPage("getFeaturedRules", 0, featuredRules, false);
                break;

            case MostDownloaded:
                RulesMarketServices.fetchRulesPage("getMostDownloadedRules", loadedCount, rules, false);
                break;
        }

        List allRules = new ArrayList();
        if(featuredRules.size() > 0) {
            for (RuleWrapper curRule : featuredRules) {
                curRule.featured = true;
            }

            allRules.addAll(featuredRules);
        }

        allRules.addAll(rules);

        return allRules;
    }

    public MarketRulesLoader(Context context)
    {
        super(context);
    }

    @Override
    public final void onReset() {
        super.onReset();

        cancelLoad();

        // Clearing the merged list makes the next start fetch again from offset 0.
        loadedRules = null;
        loadedCount = 0;
    }

    @Override
    public final void onStartLoading() {
        // Redeliver the rules already loaded instead of loading again
        if (null != loadedRules)
            addResults(null);
        else
            forceLoad();
    }

    @Override
    public final void onStopLoading() {
        cancelLoad();
    }
}
