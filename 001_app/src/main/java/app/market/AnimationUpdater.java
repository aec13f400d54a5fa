/*
 * Copies each frame's animated value onto a view chosen by the mode: modes 0 and 2 set the bottom
 * margin of the MarketRuleView's extendedDetailsLayout, modes 1 and 3 set its detailsButton's
 * rotation, and any other mode scrolls a ScrollView vertically. The caller must pair the mode with
 * the right held view and the right animator type, since both the layout field and the animated
 * value are cast to match.
 */
package app.market;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener
{
    public final int __mode;
    public final FrameLayout layout;

    public AnimationUpdater(FrameLayout layout, int mode)
    {
        this.__mode = mode;
        this.layout = layout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        switch (this.__mode)
        {
            case 0:
                {
                    // The Object is cast to Integer and unboxed, so this mode needs an int
                    // animator; a Float value would throw ClassCastException.
                    int animatedValue = (int)valueAnimator.getAnimatedValue();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)((MarketRuleView)layout).extendedDetailsLayout.getLayoutParams();
                    // Changing the field alone does not re-lay out the view; setLayoutParams on
                    // the next line requests the new layout.
                    params.bottomMargin = animatedValue;
                    ((MarketRuleView)layout).extendedDetailsLayout.setLayoutParams(params);
                    return;
                }
            case 1:
                {
                    float f = (float)valueAnimator.getAnimatedValue();
                    ((MarketRuleView)layout).detailsButton.setRotation(f);
                    return;
                }
            case 2:
                {
                    int animatedValue = (int)valueAnimator.getAnimatedValue();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)((MarketRuleView)layout).extendedDetailsLayout.getLayoutParams();
                    params.bottomMargin = animatedValue;
                    ((MarketRuleView)layout).extendedDetailsLayout.setLayoutParams(params);
                    return;
                }
            case 3:
                {
                    float f = (float)valueAnimator.getAnimatedValue();
                    ((MarketRuleView)layout).detailsButton.setRotation(f);
                    return;
                }
            default:
                {
                    // x stays 0, so only the vertical position follows the animator, e.g. from the
                    // current scrollY to a child's top.
                    int animatedValue = (int)valueAnimator.getAnimatedValue();
                    ((ScrollView)this.layout).scrollTo(0, animatedValue);
                    return;
                }
        }
    }
}
