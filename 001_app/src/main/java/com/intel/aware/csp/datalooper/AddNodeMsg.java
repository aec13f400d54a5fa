package com.intel.aware.csp.datalooper;

/**
 * Runs on the control thread. Wakes the poll, waits for the poller to hand over, starts the node,
 * then releases pollPermit so fds are rebuilt with it.
 */
class AddNodeMsg extends Msg {
    private DataPoller poller;

    AddNodeMsg(DataPoller poller, Object ...objs){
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
        try {
            // The byte wakes poll; the poller thread reads it back.
            poller.controlWriter.write(0);
            poller.polled.acquire();
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            node.callback().onNodeAdded(node);
            //add node to list only after onNodeAdded succeeded
            poller.nodes.add(node);
        }catch (Exception e){
            e.printStackTrace();
            node.callback().onError(node, e.getMessage());
        }

        //let the other thread to setup its fd and poll
        try {
            poller.pollPermit.release();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
