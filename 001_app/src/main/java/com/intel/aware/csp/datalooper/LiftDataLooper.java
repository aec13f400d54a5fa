/*
 * Lift looper: startNodes creates one "lift" node with LiftDataLooper$1, rejects a null result,
 * configures it from the option string and adds it to the poller, and removeNodes removes that
 * node.
 */
package com.intel.aware.csp.datalooper;

public class LiftDataLooper extends DataLooper {
    /**
     * Indexed by the look code, covering 0 to 1.
     */
    static String[] lookNames = new String[]{
            "None",
            "LiftLook"
    };

    /**
     * Indexed by the vertical code, covering 0 to 2.
     */
    static String[] verticalNames = new String[]{
            "None",
            "Lift_Vertical",
            "Lift_Non-Vertical"
    };

    private DataNode node;

    /**
     * a raw DataLooper for LiftLook/Lift Vertical
     *
     */
    @Override
    final protected void startNodes(DataPoller poller, String option) throws Exception {
        node = createNode(
                "lift",
                39,
                new LiftDataLooper$1(this));
        if (node == null) {
            throw new Exception("Failed to create DataNode");
        }
        node.configFromOption(option);
        // Added last, so the poller sees only a configured node.
        poller.addNode(node);
    }

    @Override
    final protected void removeNodes(DataPoller poller) {
        poller.removeNode(node);
    }
}
