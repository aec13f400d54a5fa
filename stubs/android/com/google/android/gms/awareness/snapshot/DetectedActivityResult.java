// Stand-in for the Awareness API (play-services-awareness is not served here; it is a device service, not rebuilt):
// no Google Play services run on this machine, so fences never fire and every call answers API_NOT_CONNECTED.
package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognitionResult;

public class DetectedActivityResult implements Result {
    private final Status status;
    private final ActivityRecognitionResult result;

    public DetectedActivityResult(Status status, ActivityRecognitionResult result) {
        this.status = status;
        this.result = result;
    }

    @Override
    public Status getStatus() { return status; }

    public ActivityRecognitionResult getActivityRecognitionResult() { return result; }
}
