package app.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

// Implementation for reacting to view property UI Animations
public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Selects what an update does. 0 and 3 set the details container bottom margin, 1 and any
     * other value rotate the details button, and 2 posts a scroll.
     */
    public final int mode;
    public final RuleListItemView owner;

    public AnimationUpdater(RuleListItemView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.mode) {
            // Animate details container bottom margin
            case 0: {
                // Get the object, and update its layout params
                RuleListItemView v = this.owner;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.detailsContainer.getLayoutParams();

                // The animator must produce Integer values here and Float values in the rotation
                // modes, otherwise the cast throws. Reassigning the params is what makes the new
                // margin take effect.
                lp.bottomMargin = (Integer) animation.getAnimatedValue();
                v.detailsContainer.setLayoutParams(lp);
            } break;

            // Animate details button rotation
            case 1: {
                float currentValue = (Float) animation.getAnimatedValue();
                this.owner.detailsButton.setRotation(currentValue);
            } break;

            // Post a scroll runnable on the owner
            case 2: {
                final RuleListItemView owner = this.owner;
                // Posted rather than run directly, so the scroll runs after this update returns.
                owner.post(new ScrollToRuleRunnable(owner));
            } break;

            // Animate details container bottom margin
            case 3: {
                // Get the object, and update its layout params
                RuleListItemView v = this.owner;
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.detailsContainer.getLayoutParams();

                lp.bottomMargin = (Integer) animation.getAnimatedValue();
                v.detailsContainer.setLayoutParams(lp);
            } break;

            // Animate details button rotation
            default: {
                float currentValue = (Float) animation.getAnimatedValue();
                this.owner.detailsButton.setRotation(currentValue);
            }
        }
    }
}
