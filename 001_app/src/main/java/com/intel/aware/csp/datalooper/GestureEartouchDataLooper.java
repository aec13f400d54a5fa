/*
 * Ear-touch looper on the "eartouch" node: startNodes builds the node with
 * GestureEartouchDataLooper$1, rejects a null result, applies the option string and hands it to
 * the poller, and removeNodes takes it back.
 */
package com.intel.aware.csp.datalooper;

public class GestureEartouchDataLooper extends DataLooper {
    /**
     * Order must match eartouch codes 0 to 2.
     */
    static String[] eartouchNames = new String[]{
            "None",
            "EarTouch",
            "EarTouchBack",
    };

    private DataNode node;

    /**
     * a raw DataLooper for Eartouch
     *
     */
    @Override
    final protected void startNodes(DataPoller poller, String option) throws Exception {
        node = createNode(
                "eartouch",
                42,
                new GestureEartouchDataLooper$1(this));
        if (node == null) {
            throw new Exception("Failed to create DataNode");
        }
        node.configFromOption(option);
        // Configured before it is added to the poller.
        poller.addNode(node);
    }

    @Override
    final protected void removeNodes(DataPoller poller) {
        poller.removeNode(node);
    }

}
