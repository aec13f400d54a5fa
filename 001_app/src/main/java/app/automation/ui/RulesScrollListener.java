package app.automation.ui;

import androidx.recyclerview.widget.RecyclerView;

import ixriNor.fragments.MyRulesFragment;
import ixriNor.fragments.RulesListFragment;

public final class RulesScrollListener extends RecyclerView.OnScrollListener {
    public final RulesListFragment fragment;

    public RulesScrollListener(RulesListFragment rulesListFragment) {
        this.fragment = rulesListFragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RulesListFragment rulesListFragment = this.fragment;
        // dy > 0 hides the button and dy < 0 shows it. dy == 0 changes nothing. listenerRef is
        // assumed to be a MyRulesFragment.
        if (rulesListFragment.listenerRef != null && rulesListFragment.listenerRef.get() != null) {
            if (dy > 0) {
                MyRulesFragment myRulesFragment = (MyRulesFragment) rulesListFragment.listenerRef.get();
                // 0 is View.VISIBLE. Checking first avoids calling hide or show on a button
                // already in that state.
                if (myRulesFragment.fabButton != null && myRulesFragment.fabButton.getVisibility() == 0) {
                    myRulesFragment.fabButton.hide();
                }
            } else if (dy < 0) {
                MyRulesFragment myRulesFragment2 = (MyRulesFragment) rulesListFragment.listenerRef.get();
                if (myRulesFragment2.fabButton != null && myRulesFragment2.fabButton.getVisibility() != 0) {
                    myRulesFragment2.fabButton.show();
                }
            }
        }
    }
}
