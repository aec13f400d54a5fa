/*
 * Position data looper: it creates one node named device_position, configures it from the JSON
 * option and registers it with the shared poller, and removeNodes takes it out again. Readings
 * reach the looper's callback through PositionCallback.
 */
package com.intel.aware.csp.datalooper;

public class DevicePositionDataLooper extends DataLooper {
    /**
     * Indexed by the pos value that PositionCallback reads from each record, so valid values are 0
     * to 5.
     */
    static final String[] positionNames = {"Unchanged", "OnDesk", "InHand", "BagMotion", "BagStatic", "Unknown"};
    private DataNode node;

    public static class PositionData{
        public String value;
        public String error="none";
    }

    @Override
    protected final void startNodes(final DataPoller poller, String option) throws Exception {
        this.node = createNode("device_position", 31, new PositionCallback(DevicePositionDataLooper.this));
        if (this.node == null) {
            throw new Exception("Failed to create DataNode");
        }
        this.node.configFromOption(option);
        poller.addNode(this.node);
    }

    @Override
    protected final void removeNodes(final DataPoller poller) {
        poller.removeNode(this.node);
    }
}
