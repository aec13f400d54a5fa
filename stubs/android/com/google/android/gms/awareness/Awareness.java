// Stand-in for the Awareness API (play-services-awareness is not served here; it is a device service, not rebuilt):
// no Google Play services run on this machine, so fences never fire and every call answers API_NOT_CONNECTED.
package com.google.android.gms.awareness;

import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.awareness.snapshot.DetectedActivityResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class Awareness {
    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<>("Awareness.API", new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() { }, new Api.ClientKey<>());
    public static final FenceApi FenceApi = new FenceApi();
    public static final SnapshotApi SnapshotApi = new SnapshotApi();

    public static final class FenceApi {
        public PendingResult<Status> updateFences(GoogleApiClient client, FenceUpdateRequest request) {
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.API_NOT_CONNECTED));
        }
    }

    public static final class SnapshotApi {
        public PendingResult<DetectedActivityResult> getDetectedActivity(GoogleApiClient client) {
            return PendingResults.immediatePendingResult(new DetectedActivityResult(new Status(CommonStatusCodes.API_NOT_CONNECTED), null));
        }
    }
}
