package app.automation.ui;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.market.RuleWrapper;

import ixriNor.fragments.MarketRulesListFragment;

import java.util.ArrayList;

/**
 * Updates the footer state of the market rules list depending on whether its last item is visible
 */
public final class LoadMoreRunnable implements Runnable {
    public final MarketRulesListFragment fragment;

    public LoadMoreRunnable(final MarketRulesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        MarketRulesListFragment fragment = this.fragment;
        MarketRulesAdapter adapter = (MarketRulesAdapter)fragment.rulesRecyclerView.getAdapter();
        LinearLayoutManager layoutManager = (LinearLayoutManager)fragment.rulesRecyclerView.getLayoutManager();
        int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
        // This includes the footer. Example: 10 rules give an item count of 11, so the last index
        // is 10.
        int lastAvailableItemPos = adapter.getItemCount() - 1;
        ArrayList<RuleWrapper> adapterRules = adapter.rules;

        // While the footer is off screen the state is set to 2, showing progress. Once it is
        // visible, state 2 changes to 3, showing no more rules.
        if (lastVisibleItemPos < lastAvailableItemPos) {
            adapter.loadState = 2;
            // Index rules.size() is the footer position, so only the footer is rebound.
            adapter.notifyItemChanged(adapterRules.size());
        } else if (adapter.loadState == 2) {
            adapter.loadState = 3;
            adapter.notifyItemChanged(adapterRules.size());
        }
    }
}
