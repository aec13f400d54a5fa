/*
 * Wraps a "stepcounter" DataNode so that each poll yields a step count for the looper callback.
 * startNodes creates the node with its callback, applies the option string and registers the node
 * with the poller, and removeNodes unregisters the node kept in the private field. A poll reads
 * the "stepcounter_data" map from the node's fd, takes the integer "num", and nests it in
 * StepCounterData.value before passing the getGson().a result to onData.
 */
package com.intel.aware.csp.datalooper;

import java.util.Map;

public class StepCounterDataLooper extends DataLooper {
  /**
   * This payload class holds the count in value on success, and a message in error on failure;
   * otherwise error stays "none".
   */
  public static class StepCounterData {
    public static class StepCounterDataValue {
      public StepCounterDataValue(int s) {
        steps = s;
      }

      public int steps;
    }

    public StepCounterDataValue value;
    public String error = "none";
  }

  public StepCounterDataLooper() {
  }

  @Override
  protected final void startNodes(DataPoller poller, String option) throws Exception {
    node = createNode("stepcounter", 32, new DataNode.Callback() {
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
        // Any exception raised here, including those from the null checks below, is rethrown to
        // the caller as the cause of a new Exception.
        try {
          Integer nodeFd = pollNode.fd();
          if (nodeFd == null) {
            throw new Exception("node fd is null");
          }

          Map result = pollNode.mapFromFd(nodeFd, "stepcounter_data");
          if (result == null) {
            throw new Exception("map from fd failed");
          }

          Integer num = (Integer) result.get("num");

          if (num == null) {
            throw new Exception("num is null from map");
          }

          StepCounterData stepcounter = new StepCounterData();
          // num is auto-unboxed into the int constructor, so num 120 gives value.steps 120, and no
          // range check is applied.
          stepcounter.value = new StepCounterData.StepCounterDataValue(num);

          String jsonStepCounter = getGson().a(stepcounter);
          getCallback().onData(asLooper(), jsonStepCounter);
        } catch (Exception e) {
          throw new Exception(e);
        }
      }

      @Override
      public void onError(DataNode pollNode, String errString) {
        try {
          StepCounterData stepcounter = new StepCounterData();
          stepcounter.error = "Error in Reading Thread of StepCounter: " + errString;
          String jsonStepCounter = getGson().a(stepcounter);
          getCallback().onError(asLooper(), jsonStepCounter);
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
}
