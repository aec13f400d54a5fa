/*
 * Animator listener whose work depends on kind. For kind 0 it fills TextViews from a map when the
 * animation starts; for every other kind it hides a container with View.GONE when the animation
 * ends. Cancel and repeat do nothing, and the private stub methods are empty.
 */
package app.automation.ui;

import DorneRio.Views.WeatherConditionGroupView;

import android.animation.Animator;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.ui.RuleCardView;
import app.ui.RuleListItemView;

public final class ViewAnimationListener implements Animator.AnimatorListener {
    public final int kind;
    public final Object target;

    /**
     * The target must match kind: a HashMap from TextView to CharSequence for 0, a
     * RuleListItemView for 1, a RuleCardView for 2 and a WeatherConditionGroupView for any other
     * value.
     */
    public ViewAnimationListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (kind == 0) {
            HashMap textsByView = (HashMap) this.target;
            // A null map does nothing; otherwise each key view gets its text and is made visible
            // as the animation starts.
            if (textsByView != null) {
                for (Map.Entry entry : (Set<Map.Entry>) textsByView.entrySet()) {
                    ((TextView) entry.getKey()).setText((CharSequence) entry.getValue());
                    ((TextView) entry.getKey()).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel as well, so a cancelled animation
        // still hides the container.
        switch (kind) {
            case 0: {
                break;
            }
            case 1: {
                RuleListItemView holder = (RuleListItemView) this.target;
                holder.detailsContainer.setVisibility(View.GONE);
                break;
            }
            case 2: {
                RuleCardView cardView = (RuleCardView) this.target;
                cardView.detailsPanel.setVisibility(View.GONE);
                break;
            }
            default: {
                WeatherConditionGroupView groupView = (WeatherConditionGroupView) this.target;
                groupView.itemsContainer.setVisibility(View.GONE);
            }
        }
    }

    private void onStubA(Animator animator) {
    }

    private void onStubB(Animator animator) {
    }

    private void onStubC(Animator animator) {
    }

    private void onStubD(Animator animator) {
    }

    private void onStubE(Animator animator) {
    }

    private void onStubF(Animator animator) {
    }

    private void onStubG(Animator animator) {
    }

    private void onStubH(Animator animator) {
    }

    private void onStubI(Animator animator) {
    }

    private void onStubJ(Animator animator) {
    }

    private void onStubK(Animator animator) {
    }

    private void onStubL(Animator animator) {
    }
}
