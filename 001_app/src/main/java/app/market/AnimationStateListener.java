/*
 * Listens to a MarketRuleView animation and acts only when it ends, on the mode fixed at
 * construction: mode 0 posts a ScrollIntoViewTask on the panel, and any other mode hides the
 * panel's ratings-author and extended-details layouts. The start, cancel and repeat callbacks do
 * nothing for any mode.
 */
package app.market;

import android.animation.Animator;
import android.view.View;

public final class AnimationStateListener implements Animator.AnimatorListener
{
    /**
     * Only 0 versus any other value matters, and only in onAnimationEnd.
     */
    public final int __mode;
    public final MarketRuleView panel;

    public AnimationStateListener(MarketRuleView panel, int mode)
    {
        this.__mode = mode;
        this.panel = panel;
    }

    private void noOpCancel(Animator animator)
    {
    }

    private void noOpRepeat(Animator animator)
    {
    }

    private void noOpStart(Animator animator)
    {
    }

    private void noOpCancelAlt(Animator animator)
    {
    }

    private void noOpRepeatAlt(Animator animator)
    {
    }

    private void noOpStartAlt(Animator animator)
    {
    }

    @Override
    public final void onAnimationCancel(Animator animator)
    {
        switch (this.__mode)
        {
            case 0:
            default:
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator)
    {
        switch (this.__mode)
        {
            // The default branch takes every mode but 0, so an unexpected mode value also hides
            // both layouts.
            default:
                {
                    // GONE, not INVISIBLE, so both layouts stop taking space, not just stop drawing.
                    panel.ratingsAuthorLayout.setVisibility(View.GONE);
                    panel.extendedDetailsLayout.setVisibility(View.GONE);
                    return;
                }
            // The posted task finds the nearest ScrollView or RecyclerView ancestor and scrolls it
            // when the panel lies beyond what is visible.
            case 0:
            {
                // Scroll the expanded view into sight once layout has run
                panel.post(new ScrollIntoViewTask(panel));
                return;
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator)
    {
        switch (this.__mode)
        {
            case 0:
            default:
        }
    }

    @Override
    public final void onAnimationStart(Animator animator)
    {
        switch (this.__mode)
        {
            case 0:
            default:
        }
    }
}
