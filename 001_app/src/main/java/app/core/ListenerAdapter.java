/*
 * Animation listener that changes three views around an animation and forwards each event to an
 * optional delegate. On start it shows the animated view and disables the controlled view. On end
 * it hides the third view, re-enables the controlled one and resets the animated view to fill its
 * parent in both dimensions.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public final class ListenerAdapter implements Animation.AnimationListener {

    public final View controlledView;
    public final View animatedView;
    public final View hiddenView;
    /**
     * May be null; each callback checks it before forwarding, and it is always called after this
     * class's own view changes.
     */
    public final Animation.AnimationListener delegate;

    public ListenerAdapter(View animatedView, View controlledView, Animation.AnimationListener delegate, View hiddenView) {
        this.animatedView = animatedView;
        this.controlledView = controlledView;
        this.delegate = delegate;

        this.hiddenView = hiddenView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        hiddenView.setVisibility(View.GONE);
        controlledView.setEnabled(true);
        ViewGroup.LayoutParams layoutParams = animatedView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The params are written back through setLayoutParams so the new size takes effect on the
        // next layout pass.
        animatedView.setLayoutParams(layoutParams);
        if (delegate != null) {
            delegate.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (delegate != null) {
            delegate.onAnimationRepeat(animation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animatedView.setVisibility(View.VISIBLE);
        controlledView.setEnabled(false);
        if (delegate != null) {
            delegate.onAnimationStart(animation);
        }
    }
}
