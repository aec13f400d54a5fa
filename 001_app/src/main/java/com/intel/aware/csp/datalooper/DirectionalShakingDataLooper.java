/*
 * Directional-shaking looper: startNodes creates one "directionalshaking" DataNode wired to
 * DirectionalShakingDataLooper$1, configures it from the option string and adds it to the poller,
 * and removeNodes removes that same node.
 */
package com.intel.aware.csp.datalooper;

public class DirectionalShakingDataLooper extends DataLooper {
    DataNode node;

    /**
     * Indexed directly by the node's shaking code, so entry order must match those codes; the
     * seven entries cover 0 to 6.
     */
    static final String[] directionNames = new String[]{
            "NoDSHAKING",
            "RightDShaking",
            "LeftDShaking",
            "UpDShaking",
            "DownDShaking",
            "PullShaking",
            "PushDShaking"
    };

    /**
     * a raw DataLooper for Directional Shaking
     *
     */
    @Override
    final protected void startNodes(DataPoller poller, String option) throws Exception {
        node = createNode(
                "directionalshaking",
                45,
                new DirectionalShakingDataLooper$1(this));
            if (node == null) {
                throw new Exception("Failed to create DataNode");
            }
            node.configFromOption(option);
            // Added last, so the poller only ever sees a configured node.
            poller.addNode(node);
    }

    @Override
    final protected void removeNodes(DataPoller poller) {
        poller.removeNode(node);
    }
}
