// Stand-in for the Awareness API (play-services-awareness is not served here; it is a device service, not rebuilt):
// no Google Play services run on this machine, so fences never fire and every call answers API_NOT_CONNECTED.
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.LinkedHashMap;
import java.util.Map;

/** The fences to add (by key, each with the intent it sends) and the intents whose fences to remove. */
public class FenceUpdateRequest {
    final Map<String, AwarenessFence> added = new LinkedHashMap<>();
    final Map<String, PendingIntent> intents = new LinkedHashMap<>();
    PendingIntent removed;

    public static class Builder {
        private final FenceUpdateRequest request = new FenceUpdateRequest();

        public Builder addFence(String key, AwarenessFence fence, PendingIntent intent) {
            request.added.put(key, fence);
            request.intents.put(key, intent);
            return this;
        }

        public Builder removeFence(PendingIntent intent) {
            request.removed = intent;
            return this;
        }

        public FenceUpdateRequest build() { return request; }
    }
}
