/*
 * Forwards flick-gesture DataNode events to the looper's IDataLooper$Callback. Adding or removing
 * the node starts or stops that node, then signals onStarted or onStopped. Each poll pulls a
 * "gesture_flick_data" map from the node's fd, looks up its "flick" code in flickNames, and
 * delivers the JSON through onData. Node errors become the same JSON type through onError.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

class GestureFlickDataLooper$1
implements DataNode.Callback {
    private GestureFlickDataLooper looper;

    GestureFlickDataLooper$1(GestureFlickDataLooper looper) {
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
    public void onNodePolled(DataNode node) throws Exception{
        try {
            String jsonString;
            Integer fd = node.fd();
            if (fd == null) throw new Exception("node fd is null");
            Map<String, Object> map =
                    node.mapFromFd(fd, "gesture_flick_data");
            if (map == null) throw new Exception("map from fd failed");

            Integer flick = (Integer) map.get("flick");
            if (flick == null) throw new Exception("flick is null from map");

            GestureFlickDataLooper$GestureFlickData p = new GestureFlickDataLooper$GestureFlickData();
            // For example, flick 5 gives "LeftFlickTwice". Codes outside 0 to 6 throw, and the
            // catch below rewraps that exception.
            p.value = GestureFlickDataLooper.flickNames[flick];
            jsonString = looper.getGson().toJson(p);
            looper.getCallback().onData(looper.asLooper(), jsonString);
        } catch (Exception e) {
            // Every failure in the poll, including the explicit checks, leaves as a new Exception
            // whose cause is the original.
            throw new Exception(e);
        }
    }

    @Override
    public void onError(DataNode node, String errorMsg) {
        try {
            GestureFlickDataLooper$GestureFlickData p = new GestureFlickDataLooper$GestureFlickData();
            p.error = "Error in Reading Thread of GestureFlick: " + errorMsg;
            String jsonString = looper.getGson().toJson(p);
            looper.getCallback().onError(looper.asLooper(), jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
