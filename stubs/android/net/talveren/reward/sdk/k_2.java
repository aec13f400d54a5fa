// Stand-in for the GREE Ads Reward SDK (not served by any registry; an ad service is not rebuilt): the app names its
// obfuscated members; no ad network is reached and no reward is ever granted.
package net.talveren.reward.sdk;

/** The SDK's failure. */
public class k_2 extends Exception {
    public k_2(String message) {
        super(message);
    }
}
