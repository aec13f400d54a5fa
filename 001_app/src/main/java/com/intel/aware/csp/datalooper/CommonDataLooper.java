/*
 * Runs a single DataNode for one type name and turns its events into calls on the looper's
 * callback. startNodes creates and configures the node and hands it to the poller. The node's
 * events then start or stop it, report polled data as JSON, or report errors. removeNodes takes
 * the same node back out of the poller.
 */
package com.intel.aware.csp.datalooper;

public class CommonDataLooper extends DataLooper {

    private DataNode node;
    String type;

    public CommonDataLooper(String type) {
        this.type = type;
    }

    @Override
    protected final void startNodes(DataPoller poller, String option) throws Exception {
        // The node is kept in a field so that removeNodes can later remove the same object from
        // the poller.
        node = createNode(type, -1, new DataNode.Callback() {
            // onStarted is reported only after node.start() returns without throwing.
            public void onNodeAdded(DataNode node) throws Exception {
                node.start();
                // callback nodeStarted
                getCallback().onStarted(asLooper());
            }

            public void onNodeRemoved(DataNode node) throws Exception {
                node.stop();
                // callback nodeStopped
                getCallback().onStopped(asLooper());
            }

            public void onNodePolled(DataNode node) throws Exception {
                try {
                    // Any failure in this block, whether a missing fd, a failed mapping or a
                    // callback exception, is rethrown wrapped in a new Exception.
                    Integer fd = node.fd();
                    if (fd == null) {
                        throw new Exception("node fd is null");
                    }
                    String data = node.mapFdJson(fd, type);
                    if (data == null) {
                        throw new Exception("map-fd-to-json failed for " + type);
                    }
                    // data goes in unquoted, so mapFdJson must return JSON text; for example, data
                    // {"x":1} gives {"value":{"x":1},"error":"none"}.
                    String result = String.format("{\"value\":%s,\"error\":\"none\"}", data);
                    // callback nodePolled
                    getCallback().onData(asLooper(), result);
                } catch (Exception e) {
                    throw new Exception(e);
                }
            }

            public void onError(DataNode node, String error) {
                try {
                    String errorMsg = "Error at DataNode of " + type + ": " + error;
                    // The message is escaped because it is placed inside a JSON string. Exceptions
                    // from the callback are printed, not passed on.
                    String formatted = String.format("{\"error\":\"%s\"}", escapeJson(errorMsg));
                    getCallback().onError(asLooper(), formatted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (node == null) {
            throw new Exception("Failed to create DataNode for " + type);
        }
        // Configured before addNode so that the poller receives a node that already carries the
        // option settings.
        node.configFromOption(option);
        poller.addNode(node);
    }

    @Override
    protected final void removeNodes(DataPoller poller) {
        poller.removeNode(node);
    }

    private static String escapeJson(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
