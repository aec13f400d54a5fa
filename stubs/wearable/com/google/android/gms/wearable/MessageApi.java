package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** Stand-in (stubs/wearable, see Wire): the GoogleApiClient form of MessageClient. */
public interface MessageApi {
    interface SendMessageResult extends Result {
        int getRequestId();
    }

    PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);
}
