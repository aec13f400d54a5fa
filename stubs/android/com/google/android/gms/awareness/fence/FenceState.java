// Stand-in for the Awareness API (play-services-awareness is not served here; it is a device service, not rebuilt):
// no Google Play services run on this machine, so fences never fire and every call answers API_NOT_CONNECTED.
package com.google.android.gms.awareness.fence;

import android.content.Intent;

/** The state a fence broadcast carries. */
public class FenceState {
    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    private final int currentState;
    private final String fenceKey;

    private FenceState(int currentState, String fenceKey) {
        this.currentState = currentState;
        this.fenceKey = fenceKey;
    }

    public static FenceState extract(Intent intent) {
        return new FenceState(intent.getIntExtra("com.google.android.gms.awareness.fence.STATE", UNKNOWN),
                intent.getStringExtra("com.google.android.gms.awareness.fence.KEY"));
    }

    public int getCurrentState() { return currentState; }

    public String getFenceKey() { return fenceKey; }
}
