/*
 * Receives the AdMob interstitial load result for one ad unit, logs it, and relays it to the
 * edit-rule listener given at construction.
 */
package app.core;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.listeners.EditRuleAdListener;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    public final String adUnitId;
    /**
     * Typed as AdListener but set from an EditRuleAdListener, which must therefore be one.
     */
    public final AdListener listener;

    public InterstitialLoadCallback(String adUnitId, EditRuleAdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);

        AppLog.info("Successfully loaded Interstitial ad (" + adUnitId + ")");

        // Stored before the listener runs so its onAdLoaded can already read
        // AdsServices.interstitialAd; a failed load leaves that field unchanged.
        AdsServices.interstitialAd = interstitialAd;
        listener.onAdLoaded();
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);

        AppLog.warning("Failed loading Interstitial ad (" + adUnitId + ")");

        listener.onAdFailedToLoad(loadAdError);
    }
}
