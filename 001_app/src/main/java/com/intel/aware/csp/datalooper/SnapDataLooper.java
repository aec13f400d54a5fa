/*
 * Turns readings from a "snap" DataNode into SnapData payloads for the looper callback. startNodes
 * builds the node with its callback, configures it from the option string and adds it to the
 * poller, and removeNodes removes the node that startNodes stored in the field. On each poll, the
 * callback reads a "gesture_snap_data" map from the node's fd, maps its integer "snap" code to a
 * name, and passes the getGson().a result to onData.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class SnapDataLooper extends DataLooper {

  @Override
  protected final void startNodes(DataPoller poller, String option) throws Exception {
    node = createNode("snap", 47, new DataNode.Callback() {
      @Override
      public void onNodeAdded(DataNode pollNode) throws Exception {
        node.start();
        getCallback().onStarted(asLooper());
      }

      @Override
      public void onNodeRemoved(DataNode pollNode) throws Exception {
        node.stop();
        getCallback().onStopped(asLooper());
      }

      @Override
      public void onNodePolled(DataNode pollNode) throws Exception {
        // Every failure below is rethrown as the cause of a new Exception, including the explicit
        // checks and an index outside snapNames.
        try {
          Integer nodeFd = pollNode.fd();
          if (nodeFd == null) {
            throw new Exception("node fd is null");
          }

          Map result = pollNode.mapFromFd(nodeFd, "gesture_snap_data");
          if (result == null) {
            throw new Exception("map from fd failed");
          }

          Integer snap = (Integer) result.get("snap");

          if (snap == null) {
            throw new Exception("snap is null from map");
          }

          SnapData snapData = new SnapData();
          // The code is used directly as an array index, so 2 gives "DownSnap", while a negative
          // value or one above 6 throws.
          snapData.value = snapNames[snap];

          String jsonSnap = getGson().a(snapData);
          getCallback().onData(asLooper(), jsonSnap);
        } catch (Exception e) {
          throw new Exception(e);
        }
      }

      @Override
      public void onError(DataNode pollNode, String errString) {
        try {
          SnapData snapData = new SnapData();
          snapData.error = "Error in Reading Thread of Snap: " + errString;
          String jsonSnap = getGson().a(snapData);
          getCallback().onError(asLooper(), jsonSnap);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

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

  public static class SnapData {
    public String value;
    /**
     * This field stays "none" in data payloads, and only onError overwrites it, which leaves value
     * unset.
     */
    public String error = "none";
  }

  DataNode node;

  static final String[] snapNames = {"NoSNAP", "UpSnap", "DownSnap", "LeftSnap", "RightSnap", "CWSnap", "CCWSnap"};
}
