/*
 * Bridges a DataNode named "shaking" to the looper callback and reports its state as a name.
 * startNodes creates and configures the node and adds it to the poller; removeNodes removes it.
 * Each poll reads a "shaking" integer from the node's fd, looks it up in states and passes the
 * text from getGson().a to onData. Read errors are reported as an output with only the error field
 * set.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class ShakingDataLooper extends DataLooper {
    private DataNode node;
    /**
     * The polled value is used directly as the index, so 0 is reported as "None" and 1 as
     * "Shaking".
     */
    static final String[] states = new String[] {"None", "Shaking"};

    @Override
    protected final void startNodes(final DataPoller poller, String config) throws Exception {
        node = createNode("shaking", 26, new DataNode.Callback() {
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
                    Map map = dataNode.mapFromFd(fd, "shaking_data");
                    if (null == map) {
                        throw new Exception("map from fd failed");
                    }
                    Integer shaking = (Integer) map.get("shaking");
                    if (null == shaking) {
                        throw new Exception("shaking is null from map");
                    }
                    ShakingData output = new ShakingData();
                    // A value outside 0..1 throws ArrayIndexOutOfBoundsException, which the catch
                    // rewraps like any other poll failure.
                    output.value = states[shaking];
                    String text = getGson().a(output);
                    getCallback().onData(asLooper(), text);
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode dataNode, String error) {
                try {
                    // value stays null in this error output; reporting failures are printed, not
                    // thrown.
                    ShakingData output = new ShakingData();
                    output.error = "Error in Reading Thread of Shaking: " + error;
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
        // Removes the node stored by startNodes; before startNodes it is null.
        poller.removeNode(node);
    }

    public static class ShakingData {
        public String value;
        public String error = "none";
    }
}
