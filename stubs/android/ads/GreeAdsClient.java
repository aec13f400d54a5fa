// Stand-in for the GREE Ads Reward SDK (not served by any registry; an ad service is not rebuilt): the app names its
// obfuscated members; no ad network is reached and no reward is ever granted.
package ads;

import android.app.Activity;

import net.talveren.reward.sdk.k_2;

/** Reports a user action for a reward. No ad network is reachable: every report fails. */
public class GreeAdsClient {
    public GreeAdsClient(Activity activity) {
    }

    public void sendAction(Integer campaignId) throws k_2 {
        throw new k_2("No reward service for campaign " + campaignId);
    }
}
