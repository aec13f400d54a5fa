package app.automation.ui;

import DorneRio.BaseClasses.Rule;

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
    public final Object compute(Object[] objArr) {
        // A null rule list yields an empty result. The adapter is still replaced and the list
        // shows as empty.
        ArrayList<Rule> rules = RulesManagerNew.getRules();
        ArrayList arrayList = new ArrayList();
        if (rules != null) {
            for (Rule rule : rules) {
                if (this.fragment.isRuleVisible(rule)) {
                    arrayList.add(rule);
                }
            }
        }
        return arrayList;
    }

    @Override
    public final void handleResult(Object obj) {
        ArrayList arrayList = (ArrayList) obj;
        RulesListFragment rulesListFragment = this.fragment;
        // Each run installs a new adapter rather than updating the old one. The fragment's current
        // sortMethod is applied.
        rulesListFragment.rulesRecyclerView.setAdapter(new RulesListAdapter(arrayList, rulesListFragment.sortMethod, (RuleListFragmentHost) rulesListFragment.listenerRef.get(), rulesListFragment.adapter));
        this.fragment.updateVisibility();
        // 8 is View.GONE. The bar is shown in onPreExecute and hidden only after the result is
        // bound.
        this.fragment.loadingProgressBar.setVisibility(8);
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final void onPreExecute() {
        this.fragment.loadingProgressBar.setVisibility(0);
    }
}
