/*
 * Shuts the poller down on the control thread: it parks the poller thread as the node messages do,
 * stops and removes every node, closes both ends of the control pipe, then sets running to false
 * and releases pollPermit so the poller thread wakes, sees the flag and returns. After joining
 * that thread it quits the control looper and drops the singleton so that a later get builds a new
 * poller.
 */
package com.intel.aware.csp.datalooper;

import android.util.Log;

class QuitMsg extends Msg{
    private DataPoller poller;

    QuitMsg(DataPoller poller, Object ...objs) {
        super(objs);
        this.poller = poller;
    }

    public void run() {
        if(!poller.running) {
            return;
        }

        //stops the other thread giving it a data to read
        try {
            poller.controlWriter.write(0);
            poller.polled.acquire();
        }catch (Exception e){
            e.printStackTrace();
        }

        for(DataNode node : poller.nodes){
            try {
                node.callback().onNodeRemoved(node);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        poller.nodes.clear();
        poller.nodesByFd.clear();

        try {
            if(poller.controlWriter != null) {
                poller.controlWriter.close();
                poller.controlWriter = null;
                poller.writeEnd = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if(poller.controlReader != null) {
                poller.controlReader.close();//close also the backing ParcelFileDescriptor
                poller.controlReader = null;
                poller.readEnd = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // running must be false before the permit is released; otherwise the poller thread would
        // rebuild its array from the control pipe that was just closed.
        try{
            poller.running = false;
            poller.pollPermit.release();
            poller.pollerThread.join();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Quitting the looper ends this HandlerThread once this message returns; nulling
        // controlHandler makes later add, remove, clear and quit calls on this instance fail or do
        // nothing.
        if(poller.controlThread != null) {
            poller.controlThread.quit();
            poller.controlThread = null;
            poller.controlHandler = null;
        }

        Log.i("DataPoller", "DataPoller quit");
        DataPoller.del();
    }
}
