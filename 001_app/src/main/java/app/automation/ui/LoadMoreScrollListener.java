package app.automation.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ixriNor.fragments.MarketRulesListFragment;

/**
 * Used for pagination support - when the user scrolls to the last visible item,
 * if more items are available, load and show them to the user.
 */
public final class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    public final MarketRulesListFragment fragment;

    public LoadMoreScrollListener(final MarketRulesListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only vertical scrolling can bring the footer into view.
        if (dy != 0) {
            MarketRulesAdapter rulesAdapter = (MarketRulesAdapter)recyclerView.getAdapter();
            // Loading starts only in state 2. State 3 means no further page exists.
            if (rulesAdapter.loadState == 2) {
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                // The last index is the footer, so the load starts when the footer becomes
                // visible.
                if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    // Load the next page of rules
                    fragment.getLoaderManager().getLoader(0).forceLoad();
                }
            }
        }
    }
}
