/*
 * Turns raw physical-activity readings from a data node into JSON samples. startNodes creates the
 * "act" node with a callback, configures it from the option string and registers it with the
 * poller. The callback starts or stops the node when it is added or removed and reports that to
 * the looper callback. On each poll it decodes packed integers into name and sequence pairs and
 * sends them as Gson JSON. removeNodes unregisters the node that startNodes stored in dataNode.
 */
package com.intel.aware.csp.datalooper;

import java.util.ArrayList;
import java.util.Map;

public class ActivityDataLooper extends DataLooper {
    private DataNode dataNode;
    /**
     * Indexed by the 4-bit activity code of each reading; codes 8 to 15 have no entry here, so the
     * poll loop drops them.
     */
    static final String[] activityNames = {"none", "biking", "walking", "running",
        "incar", "reserved", "random", "sedentary"};
        
    public static class ActData {
        /**
         * Every decoded reading from one poll, in the order of the values array; stays empty in
         * error samples.
         */
        public ArrayList<ActDataValue> value;
        public String error;
        
        public static class ActDataValue {
            public String activity;
            public int seq;
            
            public ActDataValue(String activity, int seq) {
                this.activity = activity;
                this.seq = seq;
            }
        };
        
        public ActData() {
            this.value = new ArrayList<ActDataValue>();
            // Data samples keep "none" here; onError replaces it with the message.
            this.error = "none";
        }
    };

    @Override
    protected final void startNodes(DataPoller poller, String option) throws Exception {
        dataNode = createNode("act", 14, new DataNode.Callback() {
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                getCallback().onStarted(asLooper());
            }

            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                getCallback().onStopped(asLooper());
            }

            @SuppressWarnings("unchecked")
            public void onNodePolled(DataNode node) throws Exception {
                try {
                    Integer fd = node.fd();
                    if (fd == null) throw new Exception("node fd is null");
                    
                    // Sensor data:
                    // int activity   : 4;
                    // int seq        : 28; 
                    Map sensorData = node.mapFromFd(fd, "phy_activity_data");
                    if (sensorData == null) throw new Exception("map from fd failed");
    
                    int[] vals = (int[]) sensorData.get("values");
                    if (vals == null) throw new Exception("vals is null from map");
                    
                    ActData data = new ActData();
                    for (int val: vals) {
                        // Low 4 bits hold the activity and the rest hold the sequence: val 0x23
                        // gives activity 3 ("running") and seq 2. The >> shift keeps the sign, so
                        // a negative val yields a negative seq.
                        int activity = (val & 0xF);
                        int seq = (val >> 4);                
                        if ((activity < 0) || activity >= activityNames.length) continue;
        
                        String activityName = activityNames[activity];
                        data.value.add(new ActData.ActDataValue(activityName, seq));
                    }
    
                    String sample = getGson().toJson(data);
                    getCallback().onData(asLooper(), sample);
                } catch (Exception e) {
                    // Any failure, including the null checks above, is rethrown wrapped, so no
                    // sample is sent for this poll.
                    throw new Exception(e);
                }
            }

            public void onError(DataNode node, String error){
                try {
                    ActData data = new ActData();
                    data.error = "Error in Reading Thread of Activity: " + error;
                    String sample = getGson().toJson(data);
                    getCallback().onError(asLooper(), sample);
                } catch (Exception e) {
                    // Failures while reporting an error are only printed, because onError declares
                    // no exception.
                    e.printStackTrace();
                }
            }
        });

        if (dataNode == null) throw new Exception("Failed to create DataNode");
        // The option is applied before the poller receives the node, so the node is configured by
        // the time its callbacks run.
        dataNode.configFromOption(option);
        poller.addNode(dataNode);
    }

    @Override
    protected final void removeNodes(DataPoller poller) {
        poller.removeNode(dataNode);
    }
}
