// Stand-in for the GREE Ads Reward SDK (not served by any registry; an ad service is not rebuilt): the app names its
// obfuscated members; no ad network is reached and no reward is ever granted.
package net.talveren.reward.sdk;

import android.content.Context;
import android.webkit.WebView;

/** The view the SDK shows its offers in. */
public class b_2 extends WebView {
    public b_2(Context context) {
        super(context);
    }
}
