/*
 * Connects the plain ear-touch DataNode to the looper's IDataLooper$Callback. Node add and remove
 * start or stop the given node, then report onStarted or onStopped. Each poll decodes a
 * "gesture_eartouch_data" map from the node's fd and turns "eartouch" into a name from
 * eartouchNames, published as JSON via onData. Node errors go out as JSON via onError.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

class GestureEartouchDataLooper$1
implements DataNode.Callback {
    private GestureEartouchDataLooper looper;

    GestureEartouchDataLooper$1(GestureEartouchDataLooper looper) {
        this.looper = looper;
    }

    @Override
    public void onNodeAdded(DataNode node) throws Exception {
        node.start();
        looper.getCallback().onStarted(looper.asLooper());
    }

    @Override
    public void onNodeRemoved(DataNode node) throws Exception {
        node.stop();
        looper.getCallback().onStopped(looper.asLooper());
    }

    @Override
    public void onNodePolled(DataNode node) throws Exception {
        try {
            String jsonString;
            Integer fd = node.fd();
            if (fd == null) throw new Exception("node fd is null");
            Map<String, Object> map =
                    node.mapFromFd(fd, "gesture_eartouch_data");
            if (map == null) throw new Exception("map from fd failed");

            // A non-Integer value fails this cast. Like the null checks, that exception is caught
            // below and rethrown wrapped, keeping the original as cause.
            Integer eartouch = (Integer) map.get("eartouch");
            if (eartouch == null) throw new Exception("eartouch is null from map");

            GestureEartouchDataLooper$EartouchData p = new GestureEartouchDataLooper$EartouchData();
            // For example, eartouch 1 gives "EarTouch"; indexes past 2 or below 0 throw.
            p.value = GestureEartouchDataLooper.eartouchNames[eartouch.intValue()];
            jsonString = looper.getGson().toJson(p);
            looper.getCallback().onData(looper.asLooper(), jsonString);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    @Override
    public void onError(DataNode node, String errorMsg) {
        try {
            GestureEartouchDataLooper$EartouchData p = new GestureEartouchDataLooper$EartouchData();
            p.error = "Error in Reading Thread of Gesture: " + errorMsg;
            String jsonString = looper.getGson().toJson(p);
            looper.getCallback().onError(looper.asLooper(), jsonString);
        } catch (Exception e) {
            // Reporting failures are printed rather than thrown.
            e.printStackTrace();
        }
    }
}
