/*
 * Runs the rules market search screen. onCreate builds the search form into one container and
 * keeps a second container for results. The search, reload and show-more buttons each start a
 * MarketSearchTask on a new thread. onBackPressed, onClick and the rule-removed handler treat a
 * non-null searchResults as a result view sitting in searchResultsContainer, and they null it when
 * they detach it. EventBus delivers removal, no-network and refresh events only between onStart
 * and onStop. The activity is made the current one in onCreate and onResume and is cleared at the
 * end of onStop.
 */
package ixriNor.mainPackage;

import DorneRio.Market.MarketHeaderView;
import DorneRio.mainPackage.R;

import app.tasks.BackgroundTask2;

import app.listeners.MarketSearchTask;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import events.MarketRuleRemovedEvent;
import events.NoNetworkEvent;
import events.LocationEvent;

import java.util.ArrayList;

import app.market.MarketRuleView;
import app.market.MarketRulesScrollView;
import app.market.MarketSearchView;
import app.market.RuleWrapper;

import app.core.AnalyticsReporter;
import app.core.RulesMarketServices;
import app.core.AppLog;
import app.core.AppUtils3;


import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Rules market search activity
 */
public class MarketSearchActivity extends BaseActivity implements View.OnClickListener {
    //region Public members

    /**
     * Page number to start pagination from
     */
    public static final int DEFAULT_PAGE = 0;
    //endregion

    //region Data members
    public MarketSearchView searchParametersView;
    /**
     * Non-null while a result view is attached to searchResultsContainer; both places here that
     * detach the view also set this to null.
     */
    public MarketRulesScrollView searchResults;
    public MarketHeaderView marketHeader;
    public LinearLayout noNetworkLayout;
    public Button reloadButton;
    /**
     * Holds the search form built in onCreate; it becomes visible again, and the results container
     * is hidden, when back leaves the results.
     */
    public FrameLayout searchParametersContainer;
    public FrameLayout searchResultsContainer;
    //endregion

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent results)
    {
        super.onActivityResult(requestCode, resultCode, results);

        // Called after super so the base activity sees the result first; note that results is
        // passed before resultCode, unlike this method's own parameter order.
        RulesMarketServices.handleMarketActivityResult(this, requestCode, results, resultCode);
    }

    @Override
    public final void onBackPressed() {
        // Back first leaves the results: the form returns, the header, results and no-network
        // panel hide, and the result view is detached. Only when no results are shown does back
        // close the activity.
        if (searchResults != null)
        {
            noNetworkLayout.setVisibility(View.GONE);
            searchParametersContainer.setVisibility(View.VISIBLE);
            marketHeader.setVisibility(View.GONE);
            searchResultsContainer.setVisibility(View.GONE);
            searchResultsContainer.removeView(searchResults);
            searchResults = null;
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onClick(View v) {
        // Search and reload both restart from DEFAULT_PAGE, but only the search button is reported
        // to analytics.
        if (v.getId() == R.id.btnPerformMarketSearch || v.getId() == R.id.btnReloadMainScreen)
        {
            if (v.getId() == R.id.btnPerformMarketSearch) {
                // Report a single event to Analytics
                AnalyticsReporter.reportEvent(this, "Market Search");
            }

            noNetworkLayout.setVisibility(View.GONE);

            // Old results are detached before the new search starts, so the task begins with no
            // result view attached.
            if (searchResults != null) {
                searchResultsContainer.removeView(searchResults);
                searchResults = null;
            }

            final MarketSearchTask perform_market_search_task = new MarketSearchTask(MarketSearchActivity.this, DEFAULT_PAGE, 0);
            // The task runs on a plain new thread, off the UI thread, and the activity keeps no
            // handle to it.
            new Thread(perform_market_search_task).start();
        } else if (v.getId() == R.id.btnShowMoreResult)
        {
            if (searchResults != null) {
                // shownCount, the number of results already listed, is passed where a fresh search
                // passes the page; with 20 results shown, the next task gets 20. If no results are
                // shown, this button does nothing.
                final int current_page = searchResults.shownCount;
                final MarketSearchTask perform_market_search_task = new MarketSearchTask(MarketSearchActivity.this, current_page, 0);
                new Thread(perform_market_search_task).start();
            }
        }
    }

    /**
     * Called when the activity is first created
     *
     * @param savedInstanceState The current saved instance state
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only if unset. Every entry point in these files repeats this check before using
        // AppContextHolder.appContext.
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = getApplicationContext();
        }
        AppContextHolder.setCurrentActivity(this);

        // Set up UI
        setContentView(R.layout.frm_market_search);
        noNetworkLayout = (LinearLayout) findViewById(R.id.layoutNoNetworkConnection);
        reloadButton = (Button) findViewById(R.id.btnReloadMainScreen);
        marketHeader = (MarketHeaderView) findViewById(R.id.viewMarketHeader);
        searchParametersContainer = (FrameLayout) findViewById(R.id.layoutSearchParametersPlaceholder);
        searchResultsContainer = (FrameLayout) findViewById(R.id.layoutSearchResultsPlaceholder);

        noNetworkLayout.setVisibility(View.GONE);

        // Build the search parameters view
        MarketSearchView searchView = new MarketSearchView(this);
        // The form starts with empty trigger and action selections.
        searchView.selectedTriggers = new ArrayList<>();
        searchView.selectedActions = new ArrayList<>();
        // The layout is inflated into searchView itself, so the two select buttons found next are
        // its children, and searchView handles their clicks.
        View.inflate(this, R.layout.view_rules_market_search, searchView);
        searchView.setOrientation(LinearLayout.VERTICAL);
        ((ImageButton) searchView.findViewById(R.id.btnMarketSearchSelectTriggers)).setOnClickListener(searchView);
        ((ImageButton) searchView.findViewById(R.id.btnMarketSearchSelectActions)).setOnClickListener(searchView);
        // The typeface is applied after inflation so the inflated children receive it.
        AppUtils3.applyTypefaceRecursive(searchView);
        searchParametersView = searchView;
        searchParametersContainer.addView(searchView);
        searchResultsContainer.setVisibility(View.GONE);
        marketHeader.setVisibility(View.GONE);

        // Looked up through searchParametersContainer, so this must follow addView above; before
        // that the lookup would return null.
        Button search_button = (Button) searchParametersContainer.findViewById(R.id.btnPerformMarketSearch);
        search_button.setOnClickListener(this);

        reloadButton.setOnClickListener(this);

        setTitle(R.string.search_market_activity_title);

        AppUtils3.isLorrivia();
    }

    @Override
    public final void onDestroy()
    {
        // Both view references are dropped before super.onDestroy runs.
        searchParametersView = null;
        searchResults = null;

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMarketRuleRemoved(MarketRuleRemovedEvent event) {
        AppLog.debug("MarketSearchActivity.onEventMarketRuleRemoved() called with: event = [" + event + "]");

        // Scans the results container and removes each MarketRuleView whose wrapped rule has the
        // event's global id; for example, event.ruleId 42 removes the card whose getGlobalRuleId()
        // returns 42.
        long ruleId = event.ruleId;
        MarketRulesScrollView scroll = searchResults;
        if (scroll != null) {
            ViewGroup container = scroll.resultsContainer;
            if (container != null) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    Class<MarketRuleView> cls = MarketRuleView.class;
                    View view = container.getChildAt(i);
                    if (cls.isInstance(view)) {
                        MarketRuleView marketRuleView = (MarketRuleView) view;

                        RuleWrapper ruleItem = marketRuleView.ruleItem;
                        // A view with no rule item gets -1, so only an event carrying -1 would
                        // match it.
                        long globalRuleId = ruleItem != null ? ruleItem.getGlobalRuleId() : -1;
                        if (globalRuleId == ruleId) {
                            container.removeViewAt(i);
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNoNetwork(NoNetworkEvent event) {
        AppLog.debug("MarketSearchActivity.onEventNoNetwork() called with: event = [" + event + "]");
        // This subscriber already runs on the main thread, so runOnUiThread executes the task at
        // once instead of posting it.
        runOnUiThread(new BackgroundTask2(this, 4));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshMarketScore(LocationEvent event) {
        AppLog.debug("MarketSearchActivity.onEventRefreshMarketScore() called with: event = [" + event + "]");
        int pageNumber = event.score;
        // The event's score is used as the page number, and the task runs on the main thread with
        // 1 as its last argument, where the button clicks pass 0.
        runOnUiThread(new MarketSearchTask(this, pageNumber, 1));
    }

    /**
     * Up is routed through onBackPressed, so it also leaves the results first; super is still
     * called afterwards and its return value is returned.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        // Called on every resume as well as in onCreate. AppContextHolder.clearCurrentActivity(this) at the end of onStop is its
        // counterpart.
        AppContextHolder.setCurrentActivity(this);
        super.onResume();
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // Report the activity start
        AnalyticsReporter.reportActivityStart(this);

        // Registered in onStart and unregistered in onStop, so the three @Subscribe handlers fire
        // only while the activity is started. EventBus rejects a second register of the same
        // subscriber, and this pairing avoids one.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop()
    {
        EventBus.getDefault().unregister(this);

        super.onStop();

        // Report the activity stop
        AnalyticsReporter.reportActivityStop(this);
        // Cleared last, after the analytics stop has been reported.
        AppContextHolder.clearCurrentActivity(this);
    }
}
