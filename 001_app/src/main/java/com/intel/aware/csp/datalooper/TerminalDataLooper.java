/*
 * Reports device orientation and facing from a "tc" DataNode to the looper callback. startNodes
 * creates the node with a callback, configures it from the option string and adds it to the
 * poller, and removeNodes removes the node kept in the field. Each poll reads the "tc_data" map
 * from the node's fd, converts "orien_xy" through orientNames and "orien_z" through faceNames, and
 * sends a TermData holding both names through getGson().a to onData. onError sends a TermData with
 * only its error set.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class TerminalDataLooper extends DataLooper {
  public static class TermData {
    public static class TermDataValue {
      public TermDataValue(String faceName, String orientName) {
        face = faceName;
        orient = orientName;
      }

      public String face;
      public String orient;
    }

    public TermDataValue value;
    public String error = "none";
  }

  public TerminalDataLooper() {
  }

  @Override
  protected final void startNodes(DataPoller poller, String option) throws Exception {
    node = createNode("tc", 6, new DataNode.Callback() {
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

          Map result = pollNode.mapFromFd(nodeFd, "tc_data");
          if (result == null) {
            throw new Exception("map from fd failed");
          }

          // Both keys are read before either is checked, so when both are missing the message
          // names xy, because xy is checked first.
          Integer xy = (Integer) result.get("orien_xy");
          Integer z = (Integer) result.get("orien_z");

          if (xy == null) {
            throw new Exception("xy is null from map");
          }

          if (z == null) {
            throw new Exception("z is null from map");
          }

          // For example, orien_xy 3 and orien_z 1 give orient "portrait_up" and face "face_up",
          // while xy above 4 or z above 2 throws, and the catch wraps that exception.
          String orient = orientNames[xy];
          String face = faceNames[z];

          TermData term = new TermData();
          // The TermDataValue constructor takes face first and then orient, which is the reverse
          // of the lookup order above.
          term.value = new TermData.TermDataValue(face, orient);

          String jsonTerm = getGson().a(term);
          getCallback().onData(asLooper(), jsonTerm);
        } catch (Exception e) {
          throw new Exception(e);
        }
      }

      @Override
      public void onError(DataNode pollNode, String errString) {
        try {
          TermData term = new TermData();
          term.error = "Error in Reading Thread of Terminal: " + errString;
          String jsonTerm = getGson().a(term);
          getCallback().onError(asLooper(), jsonTerm);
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

  private DataNode node;

  static final String[] orientNames = {"orient_unknown", "landscape_up",  "landscape_down",
                                       "portrait_up",    "portrait_down"};
  static final String[] faceNames = {"face_unknown", "face_up", "face_down"};
}
