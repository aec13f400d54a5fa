/*
 * Fragment that shows one list of market rules, chosen by MarketRulesListMode, in a RecyclerView
 * fed by a MarketRulesLoader under loader id 0. onCreateView finds the views and attaches a
 * load-more scroll listener, and onActivityCreated starts or reconnects the loader. Each
 * onLoadFinished merges the delivered rules into the adapter's list and toggles the error, empty
 * and progress views. reload drops the shown rows and restarts the loader from its first page. The
 * mode survives recreation as its ordinal in the saved state, and that ordinal also picks the tab
 * title.
 */
package ixriNor.fragments;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.automation.ui.BaseRestoreFragment;
import app.automation.ui.LoadMoreRunnable;
import app.automation.ui.LoadMoreScrollListener;
import app.automation.ui.MarketRulesAdapter;
import app.automation.ui.Titled;

import java.util.List;

import app.market.RuleWrapper;

import app.core.RulesMarketServices;
import app.core.AppLog;

/**
 * Handles loading and displaying market rules.
 */
public class MarketRulesListFragment extends BaseRestoreFragment implements LoaderManager.LoaderCallbacks, Titled {
    public enum MarketRulesListMode {
        TopRules,
        LastestRules,
        MostDownloaded,
        SearchResults
    }

    private static final String EXTRA_LIST_MODE = "rules_list_mode";

    /**
     * These fallback titles are indexed by the mode's ordinal and are used by getTitle only when
     * tabTitle is null.
     */
    public final String[] modeTitles = {"Top Rating", "Latest", "Hot Rules"};

    public ContentLoadingProgressBar loadingProgressBar;
    public TextView noRulesMessage;
    public TextView errorMessage;
    public RecyclerView rulesRecyclerView;
    public MarketRulesListMode rulesListMode;
    public String tabTitle;

    @Override
    public final String getTitle(int position) {
        AppLog.verbose("MarketRulesListFragment.getTitle() called with: getContext() = [" + getContext() + "], m_rulesListMode = [" + rulesListMode + "], m_title = [" + tabTitle + "], position = [" + position + "]");
        if(null != tabTitle)
            return tabTitle;

        return modeTitles[rulesListMode.ordinal()];
    }

    @Override
    public final void reload() {
        noRulesMessage.setVisibility(View.GONE);
        // An adapter with no rules replaces the old one, so the shown rows disappear while the new
        // load runs.
        rulesRecyclerView.setAdapter(new MarketRulesAdapter(this, null));

        loadingProgressBar.setVisibility(View.VISIBLE);
        // restartLoader discards the current loader and calls onCreateLoader again, which resets
        // loadedCount to 0 so paging starts from the first page.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses a loader already registered under id 0 and calls onCreateLoader only
        // when none exists.
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        RulesMarketServices.handleMarketActivityResult(getContext(), requestCode, data, resultCode);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(null != savedInstanceState)
        {
            // -1 means no mode was stored, because onSaveInstanceState writes this key only for a
            // non-null mode.
            int listModeIndex = savedInstanceState.getInt(EXTRA_LIST_MODE, -1);
            if(-1 != listModeIndex) {
                Context context = getContext();
                rulesListMode = MarketRulesListMode.values()[listModeIndex];
                if(context != null && rulesListMode != null)
                    tabTitle = context.getResources().getStringArray(R.array.market_slider_names)[rulesListMode.ordinal()];
            }
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        FragmentActivity activity = getActivity();
        MarketRulesLoader loader = new MarketRulesLoader(activity);
        // loadInBackground switches on mode to choose the server query, so rulesListMode must be
        // set before the loader is created.
        loader.loadedCount = 0;
        loader.mode = rulesListMode;
        return loader;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_rules_market_list, container, false);
        rulesRecyclerView = rootView.findViewById(R.id.lstRulesMarket);
        noRulesMessage = rootView.findViewById(R.id.txtNoRulesFromMarketMessage);
        errorMessage = rootView.findViewById(R.id.txtNoNetworkOrServerError);
        loadingProgressBar = rootView.findViewById(R.id.pgbInitialLoadingFragment);

        noRulesMessage.setVisibility(View.GONE);
        errorMessage.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);

        rulesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rulesRecyclerView.addOnScrollListener(new LoadMoreScrollListener(this));

        return rootView;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        List rules = (List) data;
        AppLog.debug("onLoadFinished() called with: loader = [" + loader + "], data.size() = [" + (null != rules ? rules.size(): 0) + "]");
        // null data means the load failed and shows the error text; an empty list shows the
        // no-rules text instead.
        if(null == data)
            errorMessage.setVisibility(View.VISIBLE);
        else {

            errorMessage.setVisibility(View.GONE);

            if(rules.size() == 0)
                noRulesMessage.setVisibility(View.VISIBLE);
            else {
                noRulesMessage.setVisibility(View.GONE);

                rulesRecyclerView.setVisibility(View.VISIBLE);
                // The loader delivers its whole merged list every time, not just the newest page.
                // The first delivery therefore becomes the adapter's list directly. Later
                // deliveries are merged at the end, skipping unsupported rules and any rule whose
                // global id is already shown.
                MarketRulesAdapter adapter = (MarketRulesAdapter) rulesRecyclerView.getAdapter();
                if (null == adapter) {
                    adapter = new MarketRulesAdapter(this, rules);
                    rulesRecyclerView.setAdapter(adapter);
                } else {
                    int insertCount = 0;

                    List<RuleWrapper> wrappers = adapter.rules;
                    // Example: 20 rows shown and 7 new ones added gives notifyItemRangeInserted(20,
                    // 7).
                    int insertStartIndex = wrappers.size(); // Index where the newly loaded items start

                    // Only add supported rules that are not already in the list
                    outerloop:
                    for (Object nextLoadedObject : rules) {
                        RuleWrapper curWrapper = (RuleWrapper) nextLoadedObject;

                        if (curWrapper.isSupported()) {
                            if (null != wrappers) {
                                for (RuleWrapper existingWrapper : wrappers) {
                                    if (existingWrapper.getGlobalRuleId() == curWrapper.getGlobalRuleId())
                                        continue outerloop;
                                }
                            }

                            wrappers.add(curWrapper);
                            insertCount++;
                        }
                    }

                    // When nothing new arrived and loadState is 2, the state changes to 3 and the
                    // row just past the last rule, at index wrappers.size(), is redrawn.
                    if (insertCount > 0)
                        adapter.notifyItemRangeInserted(insertStartIndex, insertCount);
                    else if (adapter.loadState == 2) {
                        // Nothing loaded. We indicate that the server has no more rules to load (end of list)
                        adapter.loadState = 3;
                        adapter.notifyItemChanged(wrappers.size());
                    }
                }

                // post queues the load-more check on the view's message queue, so it runs after
                // the RecyclerView has processed the changes above.
                rulesRecyclerView.post(new LoadMoreRunnable(this));
            }
        }

        // The progress bar is hidden for every outcome, including a failed load.
        loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        AppLog.debug("onLoaderReset() called with: loader = [" + loader + "]");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if(null != rulesListMode)
            outState.putInt(EXTRA_LIST_MODE, rulesListMode.ordinal());
    }

}
