/*
 * Runs on the control thread to detach all nodes at once: it wakes the poller thread through the
 * control pipe, waits on polled until that thread has left its poll loop, stops each node through
 * its callback, empties the list, then releases pollPermit so the poller thread rebuilds its
 * descriptor array with no nodes.
 */
package com.intel.aware.csp.datalooper;

class ClearNodesMsg extends Msg {
    private DataPoller poller;

    ClearNodesMsg(DataPoller poller, Object ...objs){
        super(objs);
        this.poller = poller;
    }

    public void run() {
        if(!poller.running) {
            return;
        }

        //make the poller thread stop polling
        try {
            poller.controlWriter.write(0);
            poller.polled.acquire();
        }catch (Exception e){
            e.printStackTrace();
        }

        // A failing onNodeRemoved is only printed, so one node's error does not keep the others
        // from being stopped.
        for(DataNode node : poller.nodes){
            try {
                node.callback().onNodeRemoved(node);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        poller.nodes.clear();

        //let the other thread setup its fd again
        try {
            poller.pollPermit.release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
