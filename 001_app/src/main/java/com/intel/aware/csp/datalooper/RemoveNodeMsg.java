/*
 * Removes one node on the control thread: after parking the poller thread through the control pipe
 * and polled, it drops the node from the list, lets its callback stop it, and releases pollPermit
 * so polling resumes without that descriptor.
 */
package com.intel.aware.csp.datalooper;

class RemoveNodeMsg extends Msg {
    private DataPoller poller;

    RemoveNodeMsg(DataPoller poller, Object ...objs) {
        super(objs);
        this.poller = poller;
    }

    public void run() {
        DataNode node;
        if(!poller.running) {
            return;
        }
        node = (DataNode)args[0];
        //make the poller thread stop polling
        try{
            poller.controlWriter.write(0);
            poller.polled.acquire();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The node leaves the list before onNodeRemoved, so it is gone even if stopping it throws.
        poller.nodes.remove(node);
        try {
            node.callback().onNodeRemoved(node);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            poller.pollPermit.release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
