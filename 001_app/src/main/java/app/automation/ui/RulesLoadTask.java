/*
 * Loads the rules in the background and shows those the fragment accepts. onPreExecute shows the
 * progress bar, and compute filters RulesManagerNew.getRules through isRuleVisible. handleResult
 * then installs a new RulesListAdapter built with the fragment's sort method, host and adapter,
 * updates visibility and hides the bar.
 */
package app.automation.ui;

import DorneRio.BaseClasses.Rule;

import android.view.View;

import app.core.BackgroundTask;
import app.ui.RuleListFragmentHost;
import app.ui.RulesListAdapter;
import ixriNor.fragments.RulesListFragment;
import ixriNor.mainPackage.RulesManagerNew;

import java.util.ArrayList;

public final class RulesLoadTask extends BackgroundTask {
    public final RulesListFragment fragment;

    public RulesLoadTask(RulesListFragment rulesListFragment) {
        this.fragment = rulesListFragment;
    }

    @Override
    public final Object compute(Object[] params) {
        ArrayList<Rule> rules = RulesManagerNew.getRules();
        ArrayList visibleRules = new ArrayList();
        // A null rule list yields an empty list, so the adapter never receives null.
        if (rules != null) {
            for (Rule rule : rules) {
                if (this.fragment.isRuleVisible(rule)) {
                    visibleRules.add(rule);
                }
            }
        }
        return visibleRules;
    }

    @Override
    public final void handleResult(Object result) {
        ArrayList rules = (ArrayList) result;
        RulesListFragment rulesListFragment = this.fragment;
        // Each run replaces the old adapter with a fresh one, and listenerRef.get() is cast to
        // RuleListFragmentHost.
        rulesListFragment.rulesRecyclerView.setAdapter(new RulesListAdapter(rules, rulesListFragment.sortMethod, (RuleListFragmentHost) rulesListFragment.listenerRef.get(), rulesListFragment.adapter));
        this.fragment.updateVisibility();
        this.fragment.loadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final void onPreExecute() {
        this.fragment.loadingProgressBar.setVisibility(View.VISIBLE);
    }
}
