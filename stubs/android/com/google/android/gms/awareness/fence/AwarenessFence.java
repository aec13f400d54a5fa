// Stand-in for the Awareness API (play-services-awareness is not served here; it is a device service, not rebuilt):
// no Google Play services run on this machine, so fences never fire and every call answers API_NOT_CONNECTED.
package com.google.android.gms.awareness.fence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** A condition over the device's context: a kind and the activities or sub-fences it combines. */
public class AwarenessFence {
    final String kind;
    final int[] activities;
    final List<AwarenessFence> children;

    AwarenessFence(String kind, int[] activities, Collection<AwarenessFence> children) {
        this.kind = kind;
        this.activities = activities;
        this.children = new ArrayList<>(children);
    }

    public static AwarenessFence or(AwarenessFence... fences) { return or(Arrays.asList(fences)); }

    public static AwarenessFence or(Collection<AwarenessFence> fences) { return new AwarenessFence("or", new int[0], fences); }

    public static AwarenessFence not(AwarenessFence fence) { return new AwarenessFence("not", new int[0], Arrays.asList(fence)); }
}
