/*
 * Per-frame update listener for a rule card's expand and collapse animations, with the mode fixed
 * at construction. The move modes write the animator's Integer value into the details panel's
 * bottom margin and reapply the layout params. The rotate modes, and any mode not listed, write
 * its Float value as the expand button's rotation. The scroll mode ignores the value.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public final class RuleCardAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    static final int MODE_EXPAND_MOVE_PANEL = 0;
    static final int MODE_EXPAND_ROTATE_BUTTON = 1;
    static final int MODE_SCROLL_TO_CARD = 2;
    static final int MODE_COLLAPSE_MOVE_PANEL = 3;
    static final int MODE_COLLAPSE_ROTATE_BUTTON = 4;

    public final RuleCardView card;
    public final int mode;

    public RuleCardAnimationListener(RuleCardView card, int mode) {
        this.mode = mode;
        this.card = card;
    }


    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (mode) {

            case MODE_EXPAND_MOVE_PANEL: {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.card.detailsPanel.getLayoutParams();
                // The cast needs an Integer value, so the animator for this mode must be built
                // with ofInt; the rotate modes likewise need ofFloat.
                layoutParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                this.card.detailsPanel.setLayoutParams(layoutParams);
            }
            return;

            case MODE_EXPAND_ROTATE_BUTTON: {
                float value = (Float) valueAnimator.getAnimatedValue();
                this.card.expandButton.setRotation(value);
            }
            return;

            case MODE_SCROLL_TO_CARD: {
                // A new ScrollToItemRunnable is posted on every frame, so the visibility check
                // repeats while the card expands.
                this.card.post(new ScrollToItemRunnable(this.card));
            }
            return;

            case MODE_COLLAPSE_MOVE_PANEL: {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.card.detailsPanel.getLayoutParams();
                layoutParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                this.card.detailsPanel.setLayoutParams(layoutParams);
            }
            return;

            default: {
                float value = (Float) valueAnimator.getAnimatedValue();
                this.card.expandButton.setRotation(value);
            }
            return;
        }
    }
}
