/*
 * Relays DataNode events for the accel ear-touch looper to the looper's IDataLooper$Callback.
 * onNodeAdded and onNodeRemoved start or stop the node passed in and then report onStarted or
 * onStopped. onNodePolled reads a "gesture_eartouch_data" map from the node's fd, maps its
 * "eartouch" integer through eartouchNames and emits JSON via onData. onError wraps the node's
 * message into the same JSON type.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

class GestureEartouchAccelDataLooper$1
implements DataNode.Callback {
    private GestureEartouchAccelDataLooper looper;

    GestureEartouchAccelDataLooper$1(GestureEartouchAccelDataLooper looper) {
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

            Integer eartouch = (Integer) map.get("eartouch");
            if (eartouch == null) throw new Exception("eartouch is null from map");

            GestureEartouchAccelDataLooper$EartouchData p = new GestureEartouchAccelDataLooper$EartouchData();
            // For example, eartouch 2 gives "EarTouchBack". Values outside 0 to 2 throw, and the
            // catch below rewraps them like every other failure here.
            p.value = GestureEartouchAccelDataLooper.eartouchNames[eartouch.intValue()];
            jsonString = looper.getGson().toJson(p);
            looper.getCallback().onData(looper.asLooper(), jsonString);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    @Override
    public void onError(DataNode node, String errorMsg) {
        try {
            GestureEartouchAccelDataLooper$EartouchData p = new GestureEartouchAccelDataLooper$EartouchData();
            p.error = "Error in Reading Thread of Gesture: " + errorMsg;
            String jsonString = looper.getGson().toJson(p);
            looper.getCallback().onError(looper.asLooper(), jsonString);
        } catch (Exception e) {
            // A failure while reporting an error is only printed, so onError itself never throws.
            e.printStackTrace();
        }
    }
}
