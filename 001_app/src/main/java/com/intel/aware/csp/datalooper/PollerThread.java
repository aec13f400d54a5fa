/*
 * Loop of the poller thread: each round waits for pollPermit, rebuilds the descriptor array from
 * the nodes that currently have a descriptor, then blocks in the native poll. Node data is handed
 * to onNodePolled; a byte on the control pipe makes the thread consume it, release polled and go
 * back to waiting for pollPermit, which gives the control thread sole use of the node list in
 * between. After acquiring the permit the thread returns when running is false.
 */
package com.intel.aware.csp.datalooper;

import android.util.Log;

import com.intel.aware.csp.jni.AwareNativeHelper;

class PollerThread extends Thread{
    private DataPoller poller;

    PollerThread(DataPoller poller, String threadName) {
        super(threadName);
        this.poller = poller;
    }

    public void run(){
        while (true){
            try {
                poller.pollPermit.acquire();
            }catch (Exception e){
                e.printStackTrace();
            }

            if(!poller.running){
                return;
            }

            try {
                int size = poller.nodes.size();
                // Rotates the list once, keeping nodes with a non-null fd in their original order;
                // e.g. [A, B, C] with B stopped becomes [A, C].
                while (size-- > 0) {
                    DataNode node= poller.nodes.get(0);
                    poller.nodes.remove(0);
                    if(node.fd() != null) {
                        poller.nodes.add(node);
                    }
                }

                // One slot more than the nodes for the control pipe; with nodes A and B the array
                // is {control, fdA, fdB}.
                poller.fds = new int[poller.nodes.size() + 1];
                poller.fds[0] = poller.readEnd.getFd();

                poller.nodesByFd.clear();
                for (int i = 0; i < poller.nodes.size(); i++) {
                    Integer fd = poller.nodes.get(i).fd();
                    // A node whose fd turned null since the filter is skipped and its slot keeps
                    // the default 0.
                    if (fd == null) {
                        Log.e("DataPoller", "fd is null");
                        continue;
                    }

                    poller.nodesByFd.put(fd, poller.nodes.get(i));
                    poller.fds[i + 1] = fd;
                }
            }catch (Exception e){
                e.printStackTrace();
                for(DataNode node : poller.nodes){
                    node.callback().onError(node, "Error in setupFD " + e.toString());
                }
            }

            while (true) {
                int pollfds[] = AwareNativeHelper.poll(poller.fds);
                // A null result is retried at once with the same array.
                if (pollfds == null) {
                    Log.w("DataPoller", "Null returned by AwareNativeHelper.poll");
                    continue;
                }

                boolean pollStatusChanged = false;
                // All descriptors ready in one poll are handled before leaving, so node data that
                // arrived together with a control byte is still delivered.
                for (int pollfd : pollfds) {
                    if (pollfd == poller.fds[0]) {
                        try {
                            //control pipe got new data to read
                            //consume the byte written by the control thread
                            poller.controlReader.read();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        //leave the poll loop so that the control thread can update the nodes
                        pollStatusChanged = true;
                    }else{
                        //normal pipe got new data to read.
                        DataNode node = poller.nodesByFd.get(pollfd);
                        if(node == null){
                            Log.e("DataPoller", "fd not found in map");
                            continue;
                        }

                        try {
                            node.callback().onNodePolled(node);
                        }catch (Exception e){
                            e.printStackTrace();
                            node.callback().onError(node, "Error in onNodePolled " + e.toString());
                        }
                    }
                }
                // The break goes back to the top of the outer loop, where the thread blocks on
                // pollPermit until the control thread has finished its change.
                if (pollStatusChanged) {
                    //while loop should break now
                    try {
                        //let the control thread go on; the fds are set up again
                        //once it releases pollPermit
                        poller.polled.release ();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }
}
