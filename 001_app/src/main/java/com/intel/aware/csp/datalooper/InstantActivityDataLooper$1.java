/*
 * Passes instant-activity DataNode events on to the looper's IDataLooper$Callback. Adding or
 * removing the node starts or stops it and then reports onStarted or onStopped. Each poll reads an
 * "instant_activity_data" map from the node's fd, converts its "typeclass" code with
 * activityNames, and sends the JSON through onData. Node errors are sent as the same JSON type
 * through onError.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

class InstantActivityDataLooper$1
implements DataNode.Callback {
    private InstantActivityDataLooper looper;

    InstantActivityDataLooper$1(InstantActivityDataLooper looper) {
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
                    node.mapFromFd(fd, "instant_activity_data");
            if (map == null) throw new Exception("map from fd failed");

            // A non-Integer value fails the cast; that exception and the null checks are all
            // wrapped by the catch below.
            Integer typeclass = (Integer) map.get("typeclass");
            if (typeclass == null) {
                throw new Exception("instantactivity is null from map");
            }

            InstantActivityDataLooper$InstantActivityData p = new InstantActivityDataLooper$InstantActivityData();
            // For example, typeclass 2 gives "Instant_Running"; codes outside 0 to 4 throw.
            p.value = InstantActivityDataLooper.activityNames[typeclass];
            jsonString = looper.getGson().toJson(p);
            looper.getCallback().onData(looper.asLooper(), jsonString);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    @Override
    public void onError(DataNode node, String errorMsg) {
        try {
            InstantActivityDataLooper$InstantActivityData p = new InstantActivityDataLooper$InstantActivityData();
            p.error = "Error in Reading Thread of InstantActivity: " + errorMsg;
            String jsonString = looper.getGson().toJson(p);
            looper.getCallback().onError(looper.asLooper(), jsonString);
        } catch (Exception e) {
            // Failures while reporting are printed only, so onError does not throw.
            e.printStackTrace();
        }
    }
}
