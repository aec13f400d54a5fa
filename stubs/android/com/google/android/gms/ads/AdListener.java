// Stand-in for Google Mobile Ads (not served by any registry here; an ad service is not rebuilt): it serves no ad.
package com.google.android.gms.ads;

/** Ad events for the app to override. */
public abstract class AdListener {
    public void onAdClosed() { }
    public void onAdFailedToLoad(LoadAdError error) { }
    public void onAdLoaded() { }
    public void onAdOpened() { }
}
