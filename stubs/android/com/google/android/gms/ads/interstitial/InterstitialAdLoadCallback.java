// Stand-in for Google Mobile Ads (not served by any registry here; an ad service is not rebuilt): it serves no ad.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
