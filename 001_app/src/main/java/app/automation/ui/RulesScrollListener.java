package app.automation.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ixriNor.fragments.MyRulesFragment;
import ixriNor.fragments.RulesListFragment;

public final class RulesScrollListener extends RecyclerView.OnScrollListener {
    public final RulesListFragment fragment;

    public RulesScrollListener(RulesListFragment fragment) {
        this.fragment = fragment;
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
                // Checking first avoids calling hide or show on a button already in that state.
                if (myRulesFragment.fabButton != null && myRulesFragment.fabButton.getVisibility() == View.VISIBLE) {
                    myRulesFragment.fabButton.hide();
                }
            } else if (dy < 0) {
                MyRulesFragment myRulesFragment = (MyRulesFragment) rulesListFragment.listenerRef.get();
                if (myRulesFragment.fabButton != null && myRulesFragment.fabButton.getVisibility() != View.VISIBLE) {
                    myRulesFragment.fabButton.show();
                }
            }
        }
    }
}
