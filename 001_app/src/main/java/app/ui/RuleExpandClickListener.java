/*
 * Click handler for a rule card, with the action fixed by the mode given at construction. Mode 0
 * toggles the card's details panel. Opening slides the panel up from below while the expand button
 * turns 180 degrees and the list scrolls the card into view. Closing runs the reverse slide and
 * turn. In both cases the card's elevation changes at once. Any other mode checks that the rule's
 * required packages are installed and then opens EditRuleActivity with the rule's JSON as a new
 * rule.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppHelpers;
import app.core.AppUtils;
import app.automation.ui.ViewAnimationListener;

import ixriNor.mainPackage.EditRuleActivity;

import java.util.ArrayList;

public final class RuleExpandClickListener implements View.OnClickListener {
    private static final int MODE_TOGGLE_DETAILS = 0;
    public final int mode;
    public final RuleCardView card;

    public RuleExpandClickListener(RuleCardView card, int mode) {
        this.mode = mode;
        this.card = card;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {

            case MODE_TOGGLE_DETAILS: {
                // Only GONE counts as closed; a panel that is VISIBLE or INVISIBLE takes the
                // closing branch.
                if (View.GONE == this.card.detailsPanel.getVisibility()) {
                    final AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(300);

                    // place the panel below its final position and make it visible
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.card.detailsPanel.getLayoutParams();
                    // The margin starts at minus the panel's measured height, which pushes it out
                    // of view. For a 200 px panel it starts at -200 and is animated to 0 over 300
                    // ms.
                    layoutParams.bottomMargin = this.card.detailsPanel.getMeasuredHeight() * -1;
                    this.card.detailsPanel.setLayoutParams(layoutParams);
                    this.card.detailsPanel.setVisibility(View.VISIBLE);

                    ValueAnimator move = ValueAnimator.ofInt(layoutParams.bottomMargin, 0);
                    move.addUpdateListener(new RuleCardAnimationListener(this.card, RuleCardAnimationListener.MODE_EXPAND_MOVE_PANEL));

                    ValueAnimator show = ValueAnimator.ofFloat(0, 180);
                    show.addUpdateListener(new RuleCardAnimationListener(this.card, RuleCardAnimationListener.MODE_EXPAND_ROTATE_BUTTON));

                    // This 0 to 1 animator only drives the card-scrolling frames; the scroll mode
                    // does not read its values.
                    ValueAnimator scroll = ValueAnimator.ofFloat(0, 1);
                    scroll.addUpdateListener(new RuleCardAnimationListener(this.card, RuleCardAnimationListener.MODE_SCROLL_TO_CARD));

                    animatorSet.playTogether(move, show, scroll);
                    animatorSet.start();

                    // update elevation
                    this.card.cardView.setCardElevation(this.card.getResources().getDimensionPixelSize(R.dimen.rule_list_view_item_elevation_selected));
                } else {
                    // hide
                    final AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(300);

                    // Runs from 0 back to minus the measured height, the reverse of the opening
                    // slide, alongside a turn from 180 to 0.
                    ValueAnimator move = ValueAnimator.ofInt(0, this.card.detailsPanel.getMeasuredHeight() * -1);
                    move.addUpdateListener(new RuleCardAnimationListener(this.card, RuleCardAnimationListener.MODE_COLLAPSE_MOVE_PANEL));
                    ValueAnimator hide = ValueAnimator.ofFloat(180, 0);
                    hide.addUpdateListener(new RuleCardAnimationListener(this.card, RuleCardAnimationListener.MODE_COLLAPSE_ROTATE_BUTTON));

                    animatorSet.addListener(new ViewAnimationListener(this.card, 2));
                    animatorSet.playTogether(move, hide);
                    animatorSet.start();

                    // update elevation
                    this.card.cardView.setCardElevation(this.card.getResources().getDimensionPixelSize(R.dimen.rule_list_view_item_elevation_normal));
                }
            }
            return;

            default: {
                ArrayList<String> allRequiredApps = card.rule.getAllItems();
                // Each required package is looked up in turn, and the first missing one stops the
                // action with an error message.
                if (allRequiredApps.size() > 0) {
                    for (String app : allRequiredApps) {
                        if (!AppUtils.isPackageInstalled(card.getContext(), app)) {
                            AppHelpers.showErrorFromResource(card.getContext(), R.string.not_all_required_apps_are_installed);
                            return;
                        }
                    }
                }
                // The Activity check is needed because the editor is started with
                // startActivityForResult, which only an Activity offers; request code 1 tags the
                // result.
                if (null != card.rule && card.getContext() instanceof Activity) {
                    // open up an edit screen prefilled with the suggested rule data
                    Intent intent = new Intent(card.getContext(), EditRuleActivity.class);

                    // DON'T insert a database ID -- this is a new rule
                    intent.putExtra("rule_index", -1);
                    // The rule travels to the editor as JSON under rule_data.
                    intent.putExtra("rule_data", card.rule.toJson());

                    // remember the choice
                    intent.putExtra("is_from_recommendation", card.stateListener.ruleId);

                    // off we go
                    ((Activity) card.getContext()).startActivityForResult(intent, 1);
                }
            }
            return;
        }

    }
}
