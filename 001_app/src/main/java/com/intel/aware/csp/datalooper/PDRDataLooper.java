/*
 * Registers a DataNode named "PDR" with the DataPoller and turns each poll into a list of
 * seven-field records. startNodes creates the node with a callback, applies the config string and
 * adds the node to the poller; removeNodes takes the same node back out. The callback starts or
 * stops the node and reports onStarted or onStopped. On each poll it reads a map from the node's
 * fd, unpacks the flat "sample" array and passes the text from getGson().a to onData. Read errors
 * are reported as a PDRData carrying only the error message.
 */
package com.intel.aware.csp.datalooper;

import java.util.ArrayList;
import java.util.Map;

public class PDRDataLooper extends DataLooper {
    private DataNode node;

    @Override
    protected final void startNodes(final DataPoller poller, String config) throws Exception {
        node = createNode("PDR", 43, new DataNode.Callback() {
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
                    // A missing fd, map, size or sample throws, and the catch below rewraps it, so
                    // the poll fails without sending a partial result.
                    Integer fd = dataNode.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }
                    Map map = dataNode.mapFromFd(fd, "pdr_data");
                    if (null == map) {
                        throw new Exception("map from fd failed");
                    }
                    Integer size = (Integer) map.get("size");
                    if (null == size) {
                        throw new Exception("size is null from map");
                    }
                    int[] sample = (int[]) map.get("sample");
                    if (null == sample) {
                        throw new Exception("sample is null from map");
                    }
                    PDRData output = new PDRData();
                    // The sample array is flat, with seven ints per record in constructor order.
                    // With size 2, record 0 uses sample[0..6] and record 1 uses sample[7..13]; a
                    // sample shorter than size*7 throws out of bounds.
                    for (int ii=0; ii<size; ii++) {
                        PDRData.PDRDataValue value = new PDRData.PDRDataValue(sample[ii*7], sample[ii*7+1], sample[ii*7+2], sample[ii*7+3], sample[ii*7+4], sample[ii*7+5], sample[ii*7+6]);
                        output.value.add(value);
                    }
                    String text = getGson().a(output);
                    getCallback().onData(asLooper(), text);
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode dataNode, String error) {
                try {
                    // value stays an empty list here, so the error report carries only the
                    // message; failures while reporting are printed, not thrown.
                    PDRData output = new PDRData();
                    output.error = "Error in Reading Thread of PDR: " + error;
                    String text = getGson().a(output);
                    getCallback().onError(asLooper(), text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Checked before configFromOption, so a failed creation never reaches the poller.
        if (node == null) {
            throw new Exception("Failed to create DataNode");
        }

        node.configFromOption(config);
        poller.addNode(node);
    }

    @Override
    protected final void removeNodes(DataPoller poller) {
        // Uses the node stored by startNodes; if startNodes never ran, this is null.
        poller.removeNode(node);
    }

    public static class PDRData {
        public ArrayList<PDRDataValue> value = new ArrayList<PDRDataValue>();
        /**
         * Data outputs keep "none" here, and onError replaces it with the message.
         */
        public String error = "none";

        public static class PDRDataValue {
            public int x;
            public int y;
            public int fl;
            public int heading;
            public int step;
            public int distance;
            public int confidence;

            public PDRDataValue(int x, int y, int fl, int heading, int step, int distance, int confidence) {
                this.x = x;
                this.y = y;
                this.fl = fl;
                this.heading = heading;
                this.step = step;
                this.distance = distance;
                this.confidence = confidence;
            }
        }
    }
}
