package app.core;

import android.view.View;
import android.view.animation.Animation;

/**
 * Slide animation of two views (AppUtils3.animateSlideViews): the incoming view shows and the
 * buttons hide while it runs; at the end the outgoing view is gone and the buttons show again.
 * The caller's listener (may be null) hears every event.
 */
public final class VisibilityAnimationListener implements Animation.AnimationListener {
    public final View slideIn;
    public final View buttons;
    public final Animation.AnimationListener callback;
    public final View slideOut;

    public VisibilityAnimationListener(View slideIn, View buttons, Animation.AnimationListener callback, View slideOut) {
        this.slideIn = slideIn;
        this.buttons = buttons;
        this.callback = callback;
        this.slideOut = slideOut;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.slideIn.setVisibility(View.VISIBLE);
        if (this.buttons != null) {
            this.buttons.setVisibility(View.INVISIBLE);
        }
        if (this.callback != null) {
            this.callback.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.slideOut.setVisibility(View.GONE);
        if (this.buttons != null) {
            this.buttons.setVisibility(View.VISIBLE);
        }
        if (this.callback != null) {
            this.callback.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (this.callback != null) {
            this.callback.onAnimationRepeat(animation);
        }
    }
}
