/*
 * Counts the user's rules off the main thread and shows the totals on the dashboard. onPreExecute
 * redraws counts kept from restored state without animation. doInBackground waits for the rules to
 * load, takes the counts from memory once they are loaded or else from the database, and reports
 * the total to analytics. onPostExecute redraws with a cross-fade only when a count differs from
 * the fragment's cached Integers, which it then updates. A total of zero launches the settings
 * screen with a case 0 ActivityResultHandler, which shows the guideline hint when that screen
 * returns.
 */
package app.automation.ui;

import DorneRio.Services.LogServices;
import DorneRio.Services.VersionConfig;
import DorneRio.mainPackage.R;

import android.os.AsyncTask;
import android.view.View;

import app.core.AnalyticsReporter;
import app.core.AppLog;
import app.core.AppUtils3;
import app.requests.ActivityResultHelper;
import app.settings.SettingsHelper;
import app.listeners.CounterHolder;
import ixriNor.mainPackage.RulesManagerNew;

public final class RulesStatsTask extends AsyncTask<Void, Void, CounterHolder> {
    public final DashboardFragment fragment;

    public RulesStatsTask(DashboardFragment dashboardFragment) {
        this.fragment = dashboardFragment;
    }

    @Override
    public final CounterHolder doInBackground(Void[] voids) {
        CounterHolder counterHolder;
        // If loadRulesFromDB returns false, this background thread blocks on the object until it
        // is notified. The lock is held from the call on, so a load that ends before the wait
        // cannot notify too early. An interrupt is swallowed and counting continues.
        Object lock = new Object();
        synchronized (lock) {
            if (!RulesManagerNew.loadRulesFromDB(this.fragment.getContext(), false, new DeferredAction(lock, 0)))
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
        }
        counterHolder = new CounterHolder();
        // In-memory counts are used only when the manager reports RulesLoaded; any other state
        // falls back to a database query.
        if (RulesManagerNew.RulesManagerState.RulesLoaded == RulesManagerNew.getCurrentState()) {
            counterHolder.first = RulesManagerNew.numOfRules();
            counterHolder.second = RulesManagerNew.numOfActiveRules();
            counterHolder.third = RulesManagerNew.numOfInactiveRules();
            counterHolder.fourth = RulesManagerNew.numOfDisabledRules();
        } else {
            try {
                // The query gets whether RuleActivePeriod is locked, the same flag that decides in
                // showStats whether the inactive count is shown.
                counterHolder = RulesManagerNew.getRulesStatsFromDb(AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.RuleActivePeriod));
            } catch (Exception e) {
                AppLog.log(LogServices.LogSeverity.Warning, "Failed getting rules stats from db", e);
                // A failure returns null, which makes onPostExecute hide the counts layout.
                counterHolder = null;
            }
        }

        if (counterHolder != null) {
            // Only the total, held in first, is reported, as a string.
            AnalyticsReporter.setUserProperty(this.fragment.getContext(), "Num of Rules", String.valueOf(counterHolder.first));
        }

        return counterHolder;
    }

    /**
     * Does nothing once the fragment is detached. animate chooses a cross-fade over showing the layout
     * at once.
     */
    public final void showStats(CounterHolder counterHolder, boolean animate) {
        DashboardFragment dashboardFragment = this.fragment;
        if (!dashboardFragment.isAdded()) {
            return;
        }
        // A null holder hides the layout with INVISIBLE, which keeps its space in the layout.
        if (counterHolder == null) {
            dashboardFragment.rulesCountLayout.setVisibility(View.INVISIBLE);
            return;
        }
        dashboardFragment.totalRulesText.setText(dashboardFragment.getString(R.string.num_of_rules_total, counterHolder.first));
        dashboardFragment.disabledRulesText.setText(dashboardFragment.getString(R.string.num_of_rules_disabled, counterHolder.fourth));
        dashboardFragment.activeRulesText.setText(dashboardFragment.getString(R.string.num_of_rules_active, counterHolder.second));
        // With the feature locked, the inactive line is removed with 8 (View.GONE); otherwise 0
        // (View.VISIBLE) shows it with the third count.
        if (AppUtils3.isFeatureLocked(VersionConfig.LockedFeature.RuleActivePeriod)) {
            dashboardFragment.inactiveRulesText.setVisibility(8);
        } else {
            dashboardFragment.inactiveRulesText.setVisibility(0);
            dashboardFragment.inactiveRulesText.setText(dashboardFragment.getString(R.string.num_of_rules_inactive, counterHolder.third));
        }
        if (animate) {
            DashboardFragment.crossFade(dashboardFragment.rulesCountLayout, null);
            return;
        }
        dashboardFragment.rulesCountLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPostExecute(CounterHolder counterHolder) {
        super.onPostExecute(counterHolder);
        DashboardFragment dashboardFragment = this.fragment;
        // The redraw is skipped when all four counts equal the fragment's cached values, which
        // onPreExecute may already have shown. Otherwise the cache is updated first, so the next
        // run compares against these counts.
        if (counterHolder == null) {
            dashboardFragment.rulesCountLayout.setVisibility(View.INVISIBLE);
        } else if (dashboardFragment.totalRules.intValue() != counterHolder.first || dashboardFragment.activeRules.intValue() != counterHolder.second || dashboardFragment.inactiveRules.intValue() != counterHolder.third || dashboardFragment.disabledRules.intValue() != counterHolder.fourth) {
            dashboardFragment.totalRules = Integer.valueOf(counterHolder.first);
            dashboardFragment.activeRules = Integer.valueOf(counterHolder.second);
            dashboardFragment.inactiveRules = Integer.valueOf(counterHolder.third);
            dashboardFragment.disabledRules = Integer.valueOf(counterHolder.fourth);
            showStats(counterHolder, true);
        }
        // Zero rules registers an ActivityResultHandler for this task and uses its id as the
        // settings launch's request code; this happens on every run that finds zero rules.
        if (counterHolder != null && counterHolder.first == 0) {
            int requestCode = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 0));
            SettingsHelper.launch(dashboardFragment.getActivity(), false, requestCode);
        }
    }

    @Override
    public final void onPreExecute() {
        DashboardFragment dashboardFragment = this.fragment;
        // Cached counts are shown only after a state restore and only when the cached total is not
        // negative.
        if (dashboardFragment.savedStateRestored && dashboardFragment.totalRules.intValue() >= 0) {
            CounterHolder counterHolder = new CounterHolder();
            counterHolder.first = dashboardFragment.totalRules.intValue();
            counterHolder.second = dashboardFragment.activeRules.intValue();
            counterHolder.third = dashboardFragment.inactiveRules.intValue();
            counterHolder.fourth = dashboardFragment.disabledRules.intValue();
            showStats(counterHolder, false);
            // Made visible even if showStats returned early because the fragment was detached.
            dashboardFragment.rulesCountLayout.setVisibility(View.VISIBLE);
        }
    }
}
