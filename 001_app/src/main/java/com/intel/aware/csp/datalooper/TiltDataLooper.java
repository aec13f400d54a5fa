/*
 * Turns polls of a "tilt" DataNode into named tilt gestures for the looper callback. startNodes
 * creates the node with its callback, configures it from the option string and adds it to the
 * poller, and removeNodes removes the node stored in the package-private field. Each poll reads a
 * "gesture_tilt_data" map from the node's fd, maps the integer "tilt" through tiltNames and passes
 * the getGson().a output to onData.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class TiltDataLooper extends DataLooper {

  @Override
  protected final void startNodes(DataPoller poller, String option) throws Exception {
    node = createNode("tilt", 46, new DataNode.Callback() {
      @Override
      public void onNodeAdded(DataNode pollNode) throws Exception {
        // This starts, and later stops, the node held in the field, which startNodes assigned
        // before adding the node to the poller.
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
        try {
          Integer nodeFd = pollNode.fd();
          if (nodeFd == null) {
            throw new Exception("node fd is null");
          }

          Map result = pollNode.mapFromFd(nodeFd, "gesture_tilt_data");
          if (result == null) {
            throw new Exception("map from fd failed");
          }

          Integer tilt = (Integer) result.get("tilt");

          if (tilt == null) {
            throw new Exception("tilt is null from map");
          }

          TiltData tiltData = new TiltData();
          // tilt 4 gives "RightTilt", while values outside 0..4 throw
          // ArrayIndexOutOfBoundsException, which the catch rethrows wrapped in a new Exception.
          tiltData.value = tiltNames[tilt];

          String jsonTilt = getGson().a(tiltData);
          getCallback().onData(asLooper(), jsonTilt);
        } catch (Exception e) {
          // As in the other callbacks, the original failure becomes the cause of the new
          // Exception, so its message and type are kept for the caller.
          throw new Exception(e);
        }
      }

      @Override
      public void onError(DataNode pollNode, String errString) {
        try {
          TiltData tiltData = new TiltData();
          tiltData.error = "Error in Reading Thread of Tilt: " + errString;
          String jsonTilt = getGson().a(tiltData);
          getCallback().onError(asLooper(), jsonTilt);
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

  public static class TiltData {
    public String value;
    public String error = "none";
  }

  DataNode node;

  static final String[] tiltNames = {"NoTILT", "UpTilt", "DownTilt", "LeftTilt", "RightTilt"};
}
