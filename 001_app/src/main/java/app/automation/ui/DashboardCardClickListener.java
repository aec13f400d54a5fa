/*
 * Handles taps on the dashboard cards, choosing the destination by cardKind: 0 opens the rules
 * market, 1 opens my rules, and any other value opens triggered-rules history. Each branch logs
 * the tap, reads a card view and a transition name from the fragment, and passes both with a new
 * fragment to the hosting activity's setCurrentFragment.
 */
package app.automation.ui;

import DorneRio.Views.HistoryChartView;
import DorneRio.mainPackage.R;

import android.view.View;

import androidx.cardview.widget.CardView;

import app.core.AppLog;
import ixriNor.fragments.MyRulesFragment;
import ixriNor.fragments.RulesMarketFragment;
import ixriNor.mainPackage.BaseActivity;
import ixriNor.mainPackage.MainActivity;

public final class DashboardCardClickListener implements View.OnClickListener {
    /**
     * 0 for the rules market card, 1 for my rules, any other value for the history card.
     */
    public final int cardKind;
    public final DashboardFragment dashboard;

    public DashboardCardClickListener(DashboardFragment fragment, int cardKind) {
        this.cardKind = cardKind;
        this.dashboard = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (cardKind) {
            case 0: {
                AppLog.verbose("DashboardFragment.cardRulesMarket.onClick() called with: view = [" + view + "]");
                DashboardFragment fragment = dashboard;
                CardView card = fragment.rulesMarketCard;
                String transitionName = fragment.getString(R.string.transition_name_rules_market_card);
                BaseActivity baseActivity = (BaseActivity) fragment.getContext();
                // A null context means the fragment is detached, so no navigation happens.
                if (baseActivity != null) {
                    ((MainActivity) baseActivity).setCurrentFragment(R.id.nav_rules_market, card, transitionName, new RulesMarketFragment());
                    break;
                }
                break;
            }
            case 1: {
                AppLog.verbose("DashboardFragment.cardMyRules.onClick() called with: view = [" + view + "]");
                DashboardFragment fragment = dashboard;
                CardView card = fragment.myRulesCard;
                String transitionName = fragment.getString(R.string.transition_name_my_rules_card);
                BaseActivity baseActivity = (BaseActivity) fragment.getContext();
                if (baseActivity != null) {
                    ((MainActivity) baseActivity).setCurrentFragment(R.id.nav_my_rules, card, transitionName, new MyRulesFragment());
                    break;
                }
                break;
            }
            default: {
                AppLog.verbose("DashboardFragment.cardMyRules.onClick() called with: view = [" + view + "]");
                DashboardFragment fragment = dashboard;
                HistoryChartView chart = fragment.historyChart;
                String transitionName = fragment.getString(R.string.transition_name_history_card);
                String savedData = fragment.chartData;
                BaseActivity baseActivity = (BaseActivity) fragment.getContext();
                if (baseActivity != null) {
                    TriggeredRulesHistoryFragment historyFragment = new TriggeredRulesHistoryFragment();
                    // Chart data already held by the dashboard is handed to the new history
                    // fragment before it is shown.
                    historyFragment.chartData = savedData;
                    ((MainActivity) baseActivity).setCurrentFragment(R.id.nav_history, chart, transitionName, historyFragment);
                    break;
                }
                break;
            }
        }
    }
}
