/*
 * Fetches one page of market rules for the view's current mode and hands the results to the UI
 * thread. `run` picks the service method from the mode ordinal, passes `shownCount` and
 * `includeAll`, and fills fresh lists. Both lists then go to `FeatureListener` through
 * `runOnUiThread`.
 */
package app.market;

import DorneRio.Services.LogServices.LogSeverity;

import android.app.Activity;

import java.util.ArrayList;

import app.core.AppUtils3;
import app.core.AppLog;
import app.core.RulesMarketServices;
import app.tasks.FeatureListener;

public final class MarketRulesLoader implements Runnable {
    public final MarketRulesScrollView marketView;
    public final boolean includeAll;

    public MarketRulesLoader(MarketRulesScrollView marketView, boolean includeAll) {
        this.marketView = marketView;
        this.includeAll = includeAll;
    }

    @Override
    public final void run() {
        final MarketRulesScrollView marketView = this.marketView;
        ArrayList<RuleWrapper> marketRules = null;
        ArrayList<RuleWrapper> featuredRules = null;


        try {
            marketRules = new ArrayList<>();
            featuredRules = new ArrayList<>();

            AppUtils3.isFreeVersion();

            final boolean includeAll = this.includeAll;

            // Fetch rules according to selected mode
            switch (marketView.mode.ordinal()) {
                case 0:
                    RulesMarketServices.fetchRulesPage("getTopRules",
                            marketView.shownCount, marketRules, includeAll);
                    break;
                case 2:
                    RulesMarketServices.fetchRulesPage("getMostDownloadedRules", marketView.shownCount, marketRules, includeAll);
                    break;
                case 1:
                    RulesMarketServices.fetchRulesPage("getLatestRules", marketView.shownCount, marketRules, includeAll);

                    // Featured rules come only with the first page of the latest mode.
                    if (marketView.shownCount == 0) {
                        RulesMarketServices.fetchRulesPage("getFeaturedRules", marketView.shownCount, featuredRules, includeAll);
                    }
                    break;
            }


            ((Activity) marketView.getContext()).runOnUiThread(new FeatureListener(this, featuredRules, marketRules, 7, false));
        }
        catch (Exception exc) {
            // Any failure, including a context that is not an Activity, is logged here and nothing
            // is posted.
            AppLog.log(LogSeverity.Error, "Error populating rules from market", exc);
        }
    }
}
