// Stand-in for Google Analytics (play-services-analytics-impl is not served here; an analytics service is not rebuilt):
// hits are written to the log instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Map<String, String> params = new HashMap<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void set(String key, String value) { params.put(key, value); }

    public void setAppVersion(String version) { params.put("&av", version); }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(params);
        all.putAll(hit);
        Log.i("GoogleAnalytics", trackingId + " " + all);
    }
}
