package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in (stubs/wearable, see Wire): one-way messages to a connected device. */
public class MessageClient {
    MessageClient(Context context) {
        Wire.attach(context);
    }

    /** The request id; fails with WearableStatusCodes.TARGET_NODE_NOT_CONNECTED (4000) for an unknown node. */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        int requestId = Wire.sendMessage(Wire.LOCAL.getId(), nodeId, path, data);
        if (requestId < 0) {
            return Tasks.forException(new ApiException(new Status(4000, "Target node not connected")));
        }
        return Tasks.forResult(requestId);
    }
}
