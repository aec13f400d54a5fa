/*
 * Converts polls of a "stap" DataNode into named tap events for the looper callback. startNodes
 * builds the node with its callback, configures it from the option string and adds it to the
 * poller, and removeNodes removes that stored node. Each poll reads the "stap_data" map from the
 * node's fd, looks up the integer "stap" in tappingNames and hands the getGson().a output to
 * onData. onError instead sends a TappingData whose error text includes the reported string.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class TappingDataLooper extends DataLooper {

  @Override
  protected final void startNodes(DataPoller poller, String option) throws Exception {
    node = createNode("stap", 28, new DataNode.Callback() {
      @Override
      public void onNodeAdded(DataNode pollNode) throws Exception {
        pollNode.start();
        getCallback().onStarted(asLooper());
      }

      @Override
      public void onNodeRemoved(DataNode pollNode) throws Exception {
        pollNode.stop();
        getCallback().onStopped(asLooper());
      }

      @Override
      public void onNodePolled(DataNode pollNode) throws Exception {
        try {
          Integer nodeFd = pollNode.fd();
          if (nodeFd == null) {
            throw new Exception("node fd is null");
          }

          Map result = pollNode.mapFromFd(nodeFd, "stap_data");
          if (result == null) {
            throw new Exception("map from fd failed");
          }

          Integer stap = (Integer) result.get("stap");

          if (stap == null) {
            throw new Exception("stap is null from map");
          }

          TappingData tapData = new TappingData();
          // This is an index lookup: stap 1 becomes "SingleTapping" and 2 becomes "DoubleTapping",
          // while anything outside 0..2 throws and is wrapped by the catch below.
          tapData.value = tappingNames[stap];

          String jsonTap = getGson().a(tapData);
          getCallback().onData(asLooper(), jsonTap);
        } catch (Exception e) {
          throw new Exception(e);
        }
      }

      @Override
      public void onError(DataNode pollNode, String errString) {
        try {
          TappingData tapData = new TappingData();
          tapData.error = "Error in Reading Thread of Tapping: " + errString;
          String jsonTap = getGson().a(tapData);
          getCallback().onError(asLooper(), jsonTap);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    // This check runs before configFromOption, so a failed creation never reaches the poller.
    if (node == null) {
      throw new Exception("Failed to create DataNode");
    }

    node.configFromOption(option);
    poller.addNode(node);
  }

  @Override
  protected final void removeNodes(DataPoller poller) {
    poller.removeNode(node);
  }

  public static class TappingData {
    public String value;
    public String error = "none";
  }

  private DataNode node;

  static final String[] tappingNames = {"None", "SingleTapping", "DoubleTapping"};
}
