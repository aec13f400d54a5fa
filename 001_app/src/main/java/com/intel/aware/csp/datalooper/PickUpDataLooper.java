/*
 * Bridges a DataNode named "pickup" to the looper callback. startNodes creates the node,
 * configures it from the option string and adds it to the poller; removeNodes takes it out again.
 * Each poll reads one "pickup" integer from the node's fd, wraps it in a PickUpData and passes the
 * text from getGson().a to onData. Start and stop events are forwarded as onStarted and onStopped,
 * and read errors as an output carrying only an error string.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class PickUpDataLooper extends DataLooper {
    private DataNode node;

    static {
        String[] states = new String[] {"None", "PickUp"};
    }

    @Override
    protected final void startNodes(final DataPoller poller, String config) throws Exception {
        node = createNode("pickup", 48, new DataNode.Callback() {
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
                    // A null fd, map or "pickup" entry throws, and the catch rewraps it, so
                    // nothing is sent for that poll.
                    Map map = dataNode.mapFromFd(fd, "pickup_data");
                    if (null == map) {
                        throw new Exception("map from fd failed");
                    }
                    Integer pickup = (Integer) map.get("pickup");
                    if (null == pickup) {
                        throw new Exception("xy is null from map");
                    }

                    PickUpData output = new PickUpData();
                    // The raw int is passed through unchanged, with no range check or mapping to a
                    // state name.
                    output.value = new PickUpData.PickUpDataValue(pickup);
                    String text = getGson().a(output);
                    getCallback().onData(asLooper(), text);
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            @Override
            public void onError(DataNode dataNode, String error) {
                try {
                    // value stays null in this error output; a failure while reporting is printed
                    // and dropped.
                    PickUpData output = new PickUpData();
                    output.error = "Error in Reading Thread of PickUp: " + error;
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

        // The option string is applied before the node joins the poller.
        node.configFromOption(config);
        poller.addNode(node);
    }

    @Override
    protected final void removeNodes(DataPoller poller) {
        // Removes the node stored by startNodes, which is null if startNodes never ran.
        poller.removeNode(node);
    }

    public static class PickUpData {
        public PickUpDataValue value;
        public String error = "none";

        public static class PickUpDataValue {
            public int pickup;

            public PickUpDataValue(int pickup) {
                this.pickup = pickup;
            }
        }
    }
}
