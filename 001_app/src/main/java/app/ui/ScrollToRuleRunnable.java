package app.ui;

import DorneRio.BaseClasses.Rule;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Helper task that scrolls the rules list to make sure the rule of the given item is visible
 *
 */
public final class ScrollToRuleRunnable implements Runnable {

	public final RuleListItemView view;

	public ScrollToRuleRunnable(final RuleListItemView _view) {
		view = _view;
	}

    @Override
    public final void run() {
    	// Any failure is ignored and the list simply does not scroll. That includes an item
    	// without a RecyclerView parent or a cleared rule reference.
    	try {
			// Find the RecyclerView this item belongs to
			RecyclerView list = (RecyclerView) view.getParent();
    	    RulesListAdapter adapter = (RulesListAdapter) list.getAdapter();
    	    LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
    	    int ruleIndex = adapter.indexOfRuleId(((Rule) view.ruleRef.get()).ruleId);
			// -1 means the rule is not in the adapter.
			if (-1 != ruleIndex) {
				layoutManager.scrollToPosition(ruleIndex);
			}
    	} catch (Exception e) {
    		// Ignore
    	}
    }
}
