/*
 * Links the position node to its looper: adding starts the node and reports onStarted, removing
 * stops it and reports onStopped, and each poll decodes one record from the node's descriptor and
 * reports the name for its pos field as JSON.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

class PositionCallback implements DataNode.Callback {
    private DevicePositionDataLooper looper;

    PositionCallback(DevicePositionDataLooper looper){
        this.looper = looper;
    }

    public void onNodeAdded(DataNode node) throws Exception {
        node.start();
        looper.getCallback().onStarted(this.looper.asLooper());
    }

    public void onNodeRemoved(DataNode node) throws Exception {
        node.stop();
        looper.getCallback().onStopped(this.looper.asLooper());
    }

    /**
     * A missing fd, map or pos, or a pos outside 0 to 5, throws and is rethrown wrapped; the
     * poller thread then calls onError. For pos 2 the looper receives
     * {"value":"InHand","error":"none"}.
     */
    public void onNodePolled(DataNode node) throws Exception {
        try {
            Integer fd = node.fd();
            if (fd == null) {
                throw new Exception("node fd is null");
            }

            Map map = node.mapFromFd(fd, "device_position_data");
            if (map == null) {
                throw new Exception("map from fd failed");
            }

            Integer pos = (Integer) map.get("pos");
            if (pos == null) {
                throw new Exception("pos is null from map");
            }

            DevicePositionDataLooper.PositionData positionData = new DevicePositionDataLooper.PositionData();
            positionData.value = DevicePositionDataLooper.positionNames[pos];
            String json = this.looper.getGson().toJson(positionData);
            this.looper.getCallback().onData(this.looper.asLooper(), json);
        }catch(Exception e){
            throw new Exception(e);
        }
    }

    /**
     * Errors are sent as a PositionData with no value and a prefixed error text; any exception
     * here is only printed, not thrown.
     */
    public void onError(DataNode node, String error) {
        try {
            DevicePositionDataLooper.PositionData positionData = new DevicePositionDataLooper.PositionData();
            positionData.error = "Error in Reading Thread of DevicePosition: " + error;

            String json = this.looper.getGson().toJson(positionData);
            this.looper.getCallback().onError(this.looper.asLooper(), json);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
