/*
 * Ear-touch looper on the "eartoucha" node: startNodes creates, configures and registers one node
 * with GestureEartouchAccelDataLooper$1, throwing if creation returns null, and removeNodes
 * unregisters it.
 */
package com.intel.aware.csp.datalooper;

public class GestureEartouchAccelDataLooper extends DataLooper {
    /**
     * Entry order must match the node's eartouch codes 0 to 2.
     */
    static String[] eartouchNames = new String[]{
            "None",
            "EarTouch",
            "EarTouchBack",
    };

    private DataNode node;

    /**
     * a raw DataLooper for Eartouch of Accel workflow
     *
     */
    @Override
    final protected void startNodes(DataPoller poller, String option) throws Exception {
        node = createNode(
                "eartoucha",
                50,
                new GestureEartouchAccelDataLooper$1(this));
        if (node == null) {
            throw new Exception("Failed to create DataNode");
        }
        node.configFromOption(option);
        // Registered last, so the poller sees only a configured node.
        poller.addNode(node);
    }

    @Override
    final protected void removeNodes(DataPoller poller) {
        poller.removeNode(node);
    }
}
