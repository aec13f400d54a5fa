/*
 * HMM gesture looper: startNodes creates one "gesturehmm" node wired to GestureHMMDataLooper$1,
 * fails if creation returns null, configures it from the option string and registers it with the
 * poller, and removeNodes unregisters the same node.
 */
package com.intel.aware.csp.datalooper;

public class GestureHMMDataLooper extends DataLooper {
    /**
     * Seventeen names indexed by the prox_gesture code: 0 is None, 1 to 9 are the digits one to
     * nine, 10 is zero, and 11 to 16 are the letters A to F.
     */
    static final String[] hmmNames = new String[] {
            "None",
            "NumberOne",
            "NumberTwo",
            "NumberThree",
            "NumberFour",
            "NumberFive",
            "NumberSix",
            "NumberSeven",
            "NumberEight",
            "NumberNine",
            "NumberZero",
            "LetterA",
            "LetterB",
            "LetterC",
            "LetterD",
            "LetterE",
            "LetterF"
    };

    private DataNode node;

    /**
     * a raw DataLooper for Prox HMM gesture
     *
     */
    @Override
    final protected void startNodes(DataPoller poller, String option) throws Exception {
        node = createNode(
                "gesturehmm",
                41,
                new GestureHMMDataLooper$1(this));
        if (node == null) {
            throw new Exception("Failed to create DataNode");
        }
        node.configFromOption(option);
        // Registered only after configuration, so the poller never sees an unconfigured node.
        poller.addNode(node);
    }

    @Override
    final protected void removeNodes(DataPoller poller) {
        poller.removeNode(node);
    }
}
