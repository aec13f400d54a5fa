// Stand-in for the Awareness API (play-services-awareness is not served here; it is a device service, not rebuilt):
// no Google Play services run on this machine, so fences never fire and every call answers API_NOT_CONNECTED.
package com.google.android.gms.awareness.fence;

import java.util.Collections;

public final class DetectedActivityFence {
    public static AwarenessFence starting(int... activityTypes) { return new AwarenessFence("starting", activityTypes, Collections.emptyList()); }

    public static AwarenessFence during(int... activityTypes) { return new AwarenessFence("during", activityTypes, Collections.emptyList()); }

    public static AwarenessFence stopping(int... activityTypes) { return new AwarenessFence("stopping", activityTypes, Collections.emptyList()); }
}
