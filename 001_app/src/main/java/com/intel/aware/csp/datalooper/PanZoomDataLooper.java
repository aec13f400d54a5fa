/*
 * Bridges a DataNode named "pan_zoom" to the looper callback. startNodes builds the node,
 * configures it from the option string and adds it to the poller; removeNodes removes the same
 * node. Each poll reads two deltas from the node's fd, narrows them to shorts and passes the text
 * from getGson().a to onData. A read error produces a PanZoomData holding only an error string.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class PanZoomDataLooper extends DataLooper {
    private DataNode node;

    @Override
    protected final void startNodes(final DataPoller poller, String config) throws Exception {
        node = createNode("pan_zoom", 29, new DataNode.Callback() {
            @Override
            public void onNodeAdded(DataNode dataNode) throws Exception {
                dataNode.start();
                getCallback().onStarted(asLooper());
            }

            @Override
            public void onNodeRemoved(DataNode dataNode) throws Exception {
                dataNode.stop();
                getCallback().onStopped(asLooper());
            }

            @Override
            public void onNodePolled(final DataNode dataNode) throws Exception {
                try {
                    Integer fd = dataNode.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }
                    // Reads the "pz_data" map from the node's fd; both deltas must be present or
                    // the poll throws, and the catch rewraps the failure.
                    Map map = dataNode.mapFromFd(fd, "pz_data");
                    if (null == map) {
                        throw new Exception("map from fd failed");
                    }
                    Integer deltX = (Integer) map.get("deltX");
                    if (null == deltX) {
                        throw new Exception("deltX is null from map");
                    }
                    Integer deltY = (Integer) map.get("deltY");
                    if (null == deltY) {
                        throw new Exception("deltY is null from map");
                    }
                    PanZoomData output = new PanZoomData();
                    // shortValue keeps only the low 16 bits, so 40000 becomes -25536, while values
                    // within the short range pass through unchanged.
                    output.value = new PanZoomData.PanZoomDataValue(deltX.shortValue(), deltY.shortValue());
                    String text = getGson().a(output);
                    getCallback().onData(asLooper(), text);
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode dataNode, String error) {
                try {
                    PanZoomData output = new PanZoomData();
                    // value stays null in this error output; exceptions while reporting are
                    // printed and dropped.
                    output.error = "Error in Reading Thread of PanZoom: " + error;
                    String text = getGson().a(output);
                    getCallback().onError(asLooper(), text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (node == null) {
            throw new Exception("Failed to create DataNode");
        }

        node.configFromOption(config);
        poller.addNode(node);
    }

    @Override
    protected final void removeNodes(DataPoller poller) {
        // Removes the node stored by startNodes, which is null if startNodes never ran.
        poller.removeNode(node);
    }

    public static class PanZoomData {
        public PanZoomDataValue value;
        /**
         * Successful outputs keep "none"; only the error path sets a message.
         */
        public String error = "none";

        public static class PanZoomDataValue {
            public short deltX;
            public short deltY;

            public PanZoomDataValue(short deltX, short deltY) {
                this.deltX = deltX;
                this.deltY = deltY;
            }
        }
    }
}
