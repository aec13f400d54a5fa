/*
 * Bridges a DataNode named "pzt_gyro" to the looper callback, turning three axis readings into
 * scaled deltas. startNodes creates the node, takes the "shCont" value from the config string,
 * configures the node with fixed arguments plus that value and adds it to the poller; removeNodes
 * removes it. Each poll reads x, y and z from the node's fd, scales them and passes the text from
 * getGson().a to onData. Read errors are reported as an output with only an error string set.
 */
package com.intel.aware.csp.datalooper;

import com.google.gson.i_2;
import com.google.gson.l_2;

import java.util.Map;

public class PanZoomTiltDataLooper extends DataLooper {
    private DataNode node;

    @Override
    protected final void startNodes(final DataPoller poller, String config) throws Exception {
        node = createNode("pzt_gyro", 1, new DataNode.Callback() {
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
                    // All three axes must be present in the "gyro_raw_data" map, or the poll
                    // throws and the catch rewraps the failure.
                    Map map = dataNode.mapFromFd(fd, "gyro_raw_data");
                    if (null == map) {
                        throw new Exception("map from fd failed");
                    }
                    Integer x = (Integer) map.get("x");
                    if (null == x) {
                        throw new Exception("x is null from map");
                    }
                    Integer y = (Integer) map.get("y");
                    if (null == y) {
                        throw new Exception("y is null from map");
                    }
                    Integer z = (Integer) map.get("z");
                    if (null == z) {
                        throw new Exception("z is null from map");
                    }
                    PanZoomTiltData output = new PanZoomTiltData();
                    int kCoef = 10, kExt = 50;
                    // Each axis is narrowed to a short, then multiplied by 10 and divided by 50 in
                    // int math, which truncates toward zero. For example, x = 125 gives 25, x = -7
                    // gives -70/50 = -1, and any value from -4 to 4 gives 0.
                    output.value = new PanZoomTiltData.PanZoomTiltDataValue((x.shortValue()*kCoef/kExt), (y.shortValue()*kCoef/kExt), (z.shortValue()*kCoef/kExt));
                    String text = getGson().a(output);
                    getCallback().onData(asLooper(), text);
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode dataNode, String error) {
                try {
                    PanZoomTiltData output = new PanZoomTiltData();
                    // value stays null in this error output; exceptions while reporting are
                    // printed, not thrown.
                    output.error = "Error in Reading Thread of PanZoomTilt: " + error;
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

        l_2 parser = new l_2();
        // Only the "shCont" entry of the config string is read here.
        i_2 e = parser.a(config).g().c("shCont");
        // When that lookup yields null, shCont defaults to 0.
        int shCont =  e == null ? 0: e.e();
        // Unlike the sibling loopers, this node is configured with the fixed values 50, 0 and null
        // plus shCont, rather than through configFromOption.
        node.config(50, 0, null, shCont);
        poller.addNode(node);
    }

    @Override
    protected final void removeNodes(DataPoller poller) {
        // Removes the node stored by startNodes; before startNodes it is null.
        poller.removeNode(node);
    }

    public static class PanZoomTiltData {
        public PanZoomTiltDataValue value;
        public String error = "none";

        public static class PanZoomTiltDataValue {
            public int deltX;
            public int deltY;
            public int deltZ;

            public PanZoomTiltDataValue(int deltX, int deltY, int deltZ) {
                this.deltX = deltX;
                this.deltY = deltY;
                this.deltZ = deltZ;
            }
        }
    }
}
