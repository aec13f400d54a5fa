/*
 * Keeps the main activity's navigation selection in step with the fragment back stack. On each
 * stack change it asks the activity for its visible fragment and reads that fragment's tag. It
 * then checks the navigation item of the screen whose class name equals that tag.
 */
package app.listeners;

import DorneRio.mainPackage.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.automation.ui.DashboardFragment;
import app.core.AppLog;

import ixriNor.fragments.MyRulesFragment;
import ixriNor.fragments.RulesMarketFragment;
import ixriNor.mainPackage.MainActivity;

import app.automation.ui.TriggeredRulesHistoryFragment;

public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final MainActivity activity;

    public BackStackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBackStackChanged() {
        AppLog.debug("onBackStackChanged() called");
        Fragment fragment = this.activity.getVisibleFragment();
        String name = null;
        if (fragment != null) {
            name = fragment.getTag();
        }
        // Only a tag equal to one of these four class names changes the selection. No visible
        // fragment (a null name) or any other tag leaves the checked item as it was.
        if (DashboardFragment.class.getName().equals(name)) {
            this.activity.checkNavigationItem(R.id.nav_dashboard);
        } else if (MyRulesFragment.class.getName().equals(name)) {
            this.activity.checkNavigationItem(R.id.nav_my_rules);
        } else if (RulesMarketFragment.class.getName().equals(name)) {
            this.activity.checkNavigationItem(R.id.nav_rules_market);
        } else if (TriggeredRulesHistoryFragment.class.getName().equals(name)) {
            this.activity.checkNavigationItem(R.id.nav_history);
        }
    }
}
