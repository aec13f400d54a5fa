/*
 * Performs a follow-up action when an animation ends; the other animation callbacks do nothing.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;

import app.tasks.MultiActionReceiver;
import hint.HintPopup;

/**
 * What target is depends on mode. Mode 0 expects a MultiActionReceiver whose target is a
 * LorvivelEventView; every other mode expects a HintPopup.
 */
public final class LorvivelInstallListener implements Animation.AnimationListener
{
    public final int mode;
    /**
     * Cast in onAnimationEnd to the type the mode expects, so a mismatch throws
     * ClassCastException.
     */
    public final Object target;

    public LorvivelInstallListener(Object target, int mode)
    {
        this.mode = mode;
        this.target = target;
    }

    private final void ignoreFirstAnimation(Animation animation) {}

    private final void ignoreSecondAnimation(Animation animation) {}

    private final void ignoreThirdAnimation(Animation animation) {}

    private final void ignoreFourthAnimation(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (this.mode) {

            
            default:
                // Dismisses the popup only after its animation has finished.
                HintPopup.callSuperDismiss((HintPopup) this.target);
                return;

            case 0:
                // The order is: hide the install prompt, report a change, stop listening for
                // package installs, then start a forced authentication. That authentication
                // relaunches the flow even if a token is saved.
                MultiActionReceiver receiver = (MultiActionReceiver) this.target;
                ((LorvivelEventView) receiver.target).notInstalledLayout.setVisibility(View.GONE);
                ((LorvivelEventView) receiver.target).lorvivelField.notifyChanged();
                ((LorvivelEventView) receiver.target).unregisterInstallReceiver();
                ((LorvivelEventView) receiver.target).startAuthentication(true);
                return;
        }     
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {}
    
    @Override
    public final void onAnimationStart(Animation animation) {}
}
