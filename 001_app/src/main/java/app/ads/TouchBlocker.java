/*
 * Touch listener whose handler reads the static field a of the reward SDK's interstitial class on
 * each touch event.
 */
package app.ads;

import android.view.MotionEvent;
import android.view.View;

import net.talveren.reward.sdk.GreeAdsRewardInterstitial;
import net.talveren.reward.sdk.b_2;

public final class TouchBlocker implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        b_2 interstitial = GreeAdsRewardInterstitial.a;
        throw null;
    }
}
