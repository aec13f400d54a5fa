/*
 * Turns HMM-gesture DataNode events into calls on the looper's IDataLooper$Callback. onNodeAdded
 * and onNodeRemoved start or stop the node given, then report onStarted or onStopped. onNodePolled
 * reads a "gesture_hmm_data" map from the node's fd, requires both "prox_gesture" and "sample",
 * names the gesture through hmmNames and emits it as JSON via onData. onError sends the node's
 * message as JSON via onError.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

class GestureHMMDataLooper$1
implements DataNode.Callback {
    private GestureHMMDataLooper looper;

    GestureHMMDataLooper$1(GestureHMMDataLooper looper) {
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
                    node.mapFromFd(fd, "gesture_hmm_data");
            if (map == null) throw new Exception("map from fd failed");

            Integer proxGesture = (Integer) map.get("prox_gesture");
            if (proxGesture == null) {
                throw new Exception("prox_gesture is null from map");
            }

            // The poll also fails unless "sample" is present; a value that is not an int[] fails
            // the cast.
            int[] sample = (int[]) map.get("sample");
            if (sample == null) throw new Exception("sample is null from map");

            GestureHMMDataLooper$HMMData p = new GestureHMMDataLooper$HMMData();
            // For example, prox_gesture 11 gives "LetterA". Codes outside 0 to 16 throw and are
            // rewrapped by the catch below.
            p.value = GestureHMMDataLooper.hmmNames[proxGesture];
            jsonString = looper.getGson().toJson(p);
            looper.getCallback().onData(looper.asLooper(), jsonString);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    @Override
    public void onError(DataNode node, String errorMsg) {
        try {
            GestureHMMDataLooper$HMMData p = new GestureHMMDataLooper$HMMData();
            p.error = "Error in Reading Thread of Gesture: " + errorMsg;
            String jsonString = looper.getGson().toJson(p);
            looper.getCallback().onError(looper.asLooper(), jsonString);
        } catch (Exception e) {
            // Errors raised while reporting are printed, never rethrown.
            e.printStackTrace();
        }
    }
}
