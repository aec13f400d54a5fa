/*
 * Relays DataNode events for the directional-shaking looper to the looper's IDataLooper$Callback.
 * Adding or removing the node starts or stops it and then reports onStarted or onStopped. Each
 * poll reads a "directional_shaking_data" map from the node's fd, turns its "shaking" integer into
 * a name from directionNames, and sends the result as JSON through onData. Read errors from the
 * node are sent as the same JSON type through onError.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

class DirectionalShakingDataLooper$1
implements DataNode.Callback {
    private DirectionalShakingDataLooper looper;

    DirectionalShakingDataLooper$1(DirectionalShakingDataLooper looper) {
        this.looper = looper;
    }

    @Override
    public void onNodeAdded(DataNode node) throws Exception {
        // Starts the node that startNodes stored on the looper, not the argument, which is why
        // that field is package-visible.
        looper.node.start();
        looper.getCallback().onStarted(looper.asLooper());
    }

    @Override
    public void onNodeRemoved(DataNode node) throws Exception {
        looper.node.stop();
        looper.getCallback().onStopped(looper.asLooper());
    }

    @Override
    public void onNodePolled(DataNode node) throws Exception{
        try {
            String jsonString;
            Integer fd = node.fd();
            if (fd == null) throw new Exception("node fd is null");
            Map<String, Object> map =
                    node.mapFromFd(fd, "directional_shaking_data");
            if (map == null) throw new Exception("map from fd failed");

            Integer shaking = (Integer) map.get("shaking");
            if (shaking == null) {
                throw new Exception("directionalshaking is null from map");
            }

            DirectionalShakingDataLooper$DShakingData d = new DirectionalShakingDataLooper$DShakingData();
            // For example, shaking 3 gives "UpDShaking". A value below 0 or above 6 throws; that
            // exception, a failed cast and the null checks above are all rewrapped below with the
            // original as cause.
            d.value = DirectionalShakingDataLooper.directionNames[shaking];
            jsonString = looper.getGson().toJson(d);
            looper.getCallback().onData(looper.asLooper(), jsonString);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    @Override
    public void onError(DataNode node, String errorMsg) {
        try {
            DirectionalShakingDataLooper$DShakingData d = new DirectionalShakingDataLooper$DShakingData();
            d.error = "Error in Reading Thread of DShaking: " + errorMsg;
            String jsonString = looper.getGson().toJson(d);
            looper.getCallback().onError(looper.asLooper(), jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
