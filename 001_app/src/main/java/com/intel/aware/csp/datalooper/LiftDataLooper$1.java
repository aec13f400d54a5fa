/*
 * Relays lift DataNode events to the looper's IDataLooper$Callback. Node add and remove start or
 * stop the given node, then report onStarted or onStopped. Each poll reads a "lift_data" map from
 * the node's fd, requires both "look" and "vertical", names them through lookNames and
 * verticalNames, and sends both in one JSON object via onData. Node errors go out as JSON via
 * onError.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

class LiftDataLooper$1
implements DataNode.Callback {
    private LiftDataLooper looper;

    LiftDataLooper$1(LiftDataLooper looper) {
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
                    node.mapFromFd(fd, "lift_data");
            if (map == null) throw new Exception("map from fd failed");

            // Both keys must be present; a missing or non-Integer value fails the poll, and the
            // catch below rewraps the exception.
            Integer look = (Integer) map.get("look");
            if (look == null) throw new Exception("look is null from map");

            Integer vertical = (Integer) map.get("vertical");
            if (vertical == null) throw new Exception("vertical is null from map");

            LiftDataLooper$LiftData l = new LiftDataLooper$LiftData();
            // For example, look 1 and vertical 2 give "LiftLook" and "Lift_Non-Vertical". Look
            // outside 0 to 1 or vertical outside 0 to 2 throws.
            l.look = LiftDataLooper.lookNames[look.intValue()];
            l.vertical = LiftDataLooper.verticalNames[vertical.intValue()];
            jsonString = looper.getGson().toJson(l);
            looper.getCallback().onData(looper.asLooper(), jsonString);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    @Override
    public void onError(DataNode node, String errorMsg) {
        try {
            LiftDataLooper$LiftData l = new LiftDataLooper$LiftData();
            l.error = "Error in Reading Thread of LiftLook: " + errorMsg;
            String jsonString = looper.getGson().toJson(l);
            looper.getCallback().onError(looper.asLooper(), jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
