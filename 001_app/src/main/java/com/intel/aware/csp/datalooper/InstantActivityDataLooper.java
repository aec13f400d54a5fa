/*
 * Instant-activity looper: startNodes creates the "instantactivity" node with
 * InstantActivityDataLooper$1, throws if it is null, applies the option string and adds it to the
 * poller, and removeNodes removes it.
 */
package com.intel.aware.csp.datalooper;

public class InstantActivityDataLooper extends DataLooper {
    /**
     * Indexed by the typeclass code, so the five entries cover 0 to 4.
     */
    static final String[] activityNames = new String[] {
            "No_Instant",
            "Instant_Walking",
            "Instant_Running",
            "Instant_Sedentary",
            "Instant_Jumping"
    };

    private DataNode node;

    /**
     * a raw DataLooper for Instant Activity
     *
     */
    @Override
    final protected void startNodes(DataPoller poller, String option) throws Exception {
        node = createNode(
                "instantactivity",
                44,
                new InstantActivityDataLooper$1(this));
        if (node == null) {
            throw new Exception("Failed to create DataNode");
        }
        node.configFromOption(option);
        poller.addNode(node);
    }

    @Override
    final protected void removeNodes(DataPoller poller) {
        poller.removeNode(node);
    }
}
