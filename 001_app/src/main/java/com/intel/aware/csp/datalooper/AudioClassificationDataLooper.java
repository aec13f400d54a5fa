/*
 * Turns audio classification messages from a data node into JSON samples, each holding one label
 * and one decibel level per poll. startNodes builds the "ac" node with a callback, configures it
 * from the option and hands it to the poller. When the node is added, the callback starts it and
 * then applies its option as a property. removeNodes unregisters the node that startNodes kept in
 * dataNode.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class AudioClassificationDataLooper extends DataLooper {
    /**
     * Indexed by the signed 16-bit label; any negative label maps to the last entry, "unknown".
     */
    static String[] audioLabels = {"Crowd", "Music", "Mechanical", "Motion", "Male",
                                    "Female", "Silence", "unknown"};
    DataNode dataNode;

    @Override
    protected final void startNodes(DataPoller poller, String option) throws Exception {
    	dataNode = createNode("ac", 7, new DataNode.Callback() {
    		public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                // Reads the option from the dataNode field, which startNodes configured before
                // adding the node to the poller.
                node.setProperty(dataNode.option());
                getCallback().onStarted(asLooper());
            }

            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                getCallback().onStopped(asLooper());
            }

            @SuppressWarnings("unchecked")
            public void onNodePolled(DataNode node) throws Exception{
                try {
                    Integer fd = node.fd();
                    if (fd == null) throw new Exception("node fd is null");

                    // Sensor data:
                    // lpe_msg: audio label ID (low 16 bits) | dB (high 16 bits)
                    Map sensorData = node.mapFromFd(fd, "lpe_phy_data");
                    if (sensorData == null) throw new Exception("map from fd failed");

                    Integer valInt = (Integer) sensorData.get("lpe_msg");
                    if (valInt == null) throw new Exception("lpe_msg is null from map");
                    int val = valInt;
                    // The casts split the 32-bit message: val 0x00280001 gives label 1 ("Music")
                    // and decibels 0x28 = 40. Both halves are signed, so a high half of 0xFFFF
                    // reads as -1.
                    short label = (short) val;
                    short decibels = (short) (val >> 16);

                    AudioData data = new AudioData();
                    String audio;
                    if (label >= 0) audio = audioLabels[label];
                    else audio = audioLabels[audioLabels.length-1];

                    data.value = new AudioData.AudioDataValue(audio, decibels);
                    String sample = getGson().toJson(data);
                    getCallback().onData(asLooper(), sample);
                } catch (Exception e) {
                    // Wraps any failure, including the null checks, so nothing is sent for this
                    // poll.
                    throw new Exception(e);
                }
            }

            public void onError(DataNode node, String error){
            	try {
	                AudioData data = new AudioData();
	                data.error = "Error in Reading Thread of Audio: " + error;
	                String sample = getGson().toJson(data);
	                getCallback().onError(asLooper(), sample);
            	} catch (Exception e) {
                    // Errors while reporting an error are only printed, since onError throws
                    // nothing.
                    e.printStackTrace();
                }
    	    }
    	});

        if (dataNode == null) throw new Exception("Failed to create DataNode");
        dataNode.configFromOption(option);
        poller.addNode(dataNode);
    }

    @Override
    protected final void removeNodes(DataPoller poller) {
        poller.removeNode(dataNode);
    }

    public static class AudioData {
        /**
         * Holds the single reading of a sample; stays null when the sample carries only an error.
         */
        public AudioDataValue value;
        public String error;
        
        public static class AudioDataValue {
            public String audio;
            public int db;  // sound decibel
            
            public AudioDataValue(String audio, int db) {
                this.audio = audio;
                this.db = db;
            }
        }
        
        public AudioData() {
            this.error = "none";
        }
    }
}
