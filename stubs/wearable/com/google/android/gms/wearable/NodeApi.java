package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.List;

/** Stand-in (stubs/wearable, see Wire): the GoogleApiClient form of NodeClient. */
public interface NodeApi {
    interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);
}
