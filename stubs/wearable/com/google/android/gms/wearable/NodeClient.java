package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/** Stand-in (stubs/wearable, see Wire): the devices this one is connected to. */
public class NodeClient {
    NodeClient(Context context) {
        Wire.attach(context);
    }

    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult(Wire.connectedNodes());
    }

    public Task<Node> getLocalNode() {
        return Tasks.forResult((Node) Wire.LOCAL);
    }
}
