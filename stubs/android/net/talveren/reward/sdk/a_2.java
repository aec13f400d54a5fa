// Stand-in for the GREE Ads Reward SDK (not served by any registry; an ad service is not rebuilt): the app names its
// obfuscated members; no ad network is reached and no reward is ever granted.
package net.talveren.reward.sdk;

/** The SDK's settings: media id, site key, test flag, and the rest the app resets. */
public class a_2 {
    public static String a;
    public static String b;
    public static boolean c;
    public static int e;
    public static Object f;
}
