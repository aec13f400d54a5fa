package app.automation.ui;

import DorneRio.mainPackage.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.market.MarketRuleView;
import app.market.RuleWrapper;

import ixriNor.fragments.MarketRulesListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the supported market rules, followed by a footer item showing the load state
 */
public final class MarketRulesAdapter extends RecyclerView.Adapter {
    /**
     * Unsupported rules are left out, so indexes refer only to supported rules.
     */
    public final MarketRulesListFragment fragment;
    public final ArrayList<RuleWrapper> rules;
    public int loadState;

    public MarketRulesAdapter(MarketRulesListFragment fragment, List<RuleWrapper> rules) {
        super();
        this.fragment = fragment;
        // The rules are copied into a new list. A null list gives no rules.
        this.rules = new ArrayList<>();
        // The state starts at 2, so the footer first shows progress.
        this.loadState = 2;
        if (rules != null) {
            for (RuleWrapper wrapper : rules) {
                if (wrapper.isSupported()) {
                    this.rules.add(wrapper);
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        ArrayList<RuleWrapper> rulesList = rules;
        if (rulesList != null && rulesList.size() > 0) {
            // There is one extra item for the footer. Example: 3 rules give 4 items, and position
            // 3 is the footer.
            return rulesList.size() + 1;
        } else {
            // An empty list shows no footer at all.
            return 0;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        ArrayList<RuleWrapper> rulesList = rules;
        // The footer's view type is loadState, where 2 shows progress and 3 shows no more rules.
        // Rules use type 1.
        if (position == rulesList.size()) {
            return loadState;
        } else {
            return 1;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has no data to bind.
        if (position != rules.size()) {
            MarketRuleView ruleView = (MarketRuleView)holder.itemView;
            ArrayList<RuleWrapper> rulesList = rules;
            ruleView.bind(rulesList.get(position));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MarketRulesListFragment fragment = this.fragment;
        if (viewType == 2) {
            Context context = fragment.getContext();
            int layoutResId = R.layout.view_load_more_rules_progress;
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutResId, parent, false);
            return new ProgressViewHolder(view);
        }
        if (viewType == 3) {
            Context context = fragment.getContext();
            int layoutResId = R.layout.view_no_more_rules;
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutResId, parent, false);
            return new NoMoreRulesViewHolder(view);
        }
        // Types other than 2 and 3 get a rule row.
        return new RuleItemViewHolder(new MarketRuleView(fragment.getContext()));
    }
}
