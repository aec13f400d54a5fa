/*
 * Brings the floating action button of MyRulesFragment back into view whenever a tab is selected;
 * reselecting or leaving a tab does nothing.
 */
package app.automation.ui;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import ixriNor.fragments.MyRulesFragment;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final MyRulesFragment fragment;

    public TabSelectionListener(MyRulesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        MyRulesFragment fragment = this.fragment;
        FloatingActionButton fab = fragment.fabButton;
        // show() is called only when the button exists and is not already visible.
        if (fab != null && fab.getVisibility() != View.VISIBLE) {
            fragment.fabButton.show();
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
