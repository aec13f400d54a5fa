/*
 * Resizes and fades the panel's ratingsAuthorLayout from a float animator, setting its height to
 * targetHeight scaled by the animated fraction and its alpha to that same fraction; mode 0 and the
 * default path do the same work.
 */
package app.market;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

public final class HeightAnimator implements ValueAnimator.AnimatorUpdateListener
{
    public final int __mode;
    public final MarketRuleView panel;
    public final int targetHeight;

    public HeightAnimator(MarketRuleView view, int height, int mode)
    {
        this.__mode = mode;
        this.panel = view;
        this.targetHeight = height;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        switch (this.__mode)
        {
            case 0:
                {
                    float f = (float)valueAnimator.getAnimatedValue();
                    // The cast truncates: targetHeight 200 and f 0.33 give 66.0 and so 66; f 0
                    // gives 0 and f 1 gives the full 200.
                    int k = (int)((float)targetHeight * f);

                    // Width -1 is MATCH_PARENT; a fresh params object also drops any margins or
                    // weight the layout had before.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, k);
                    panel.ratingsAuthorLayout.setLayoutParams(layoutParams);
                    panel.ratingsAuthorLayout.setAlpha(f);
                    return;
                }
            default:
                {
                    float f = (float)valueAnimator.getAnimatedValue();
                    int k = (int)((float)targetHeight * f);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, k);
                    panel.ratingsAuthorLayout.setLayoutParams(layoutParams);
                    panel.ratingsAuthorLayout.setAlpha(f);
                    return;
                }
        }
    }
}
