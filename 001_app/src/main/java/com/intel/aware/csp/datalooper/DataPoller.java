/*
 * Process-wide coordinator that multiplexes data nodes onto one poller thread. addNode,
 * removeNode, clearNode and quit post messages to a control HandlerThread, so changes to the node
 * list run one at a time there. Each message wakes the poller thread by writing a byte to a
 * control pipe whose read end is always polled, waits on polled until that thread has left its
 * poll loop, edits the nodes, and releases pollPermit so the thread rebuilds its descriptor array
 * and polls again.
 */
package com.intel.aware.csp.datalooper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class DataPoller {
    /**
     * Shared by both threads but touched only while the other one is parked: the control thread
     * edits it between acquiring polled and releasing pollPermit, and the poller thread filters it
     * after acquiring pollPermit.
     */
    final ArrayList<DataNode> nodes = new ArrayList<DataNode>();
    /**
     * Maps a ready descriptor back to its node; rebuilt by the poller thread on every setup.
     */
    final HashMap<Integer, DataNode> nodesByFd = new HashMap<Integer, DataNode>();

    // 1 means the poller thread can setup fd, poll, read data
    final Semaphore pollPermit = new Semaphore(1);
    /**
     * Released by the poller thread after it leaves its poll loop on a control byte; starting at 0
     * makes a control message block until that handoff.
     */
    final Semaphore polled = new Semaphore(0);

    /**
     * Array handed to the native poll: slot 0 holds the control pipe's read end, the remaining
     * slots hold node descriptors.
     */
    int[] fds = null;
    /**
     * Set to false by QuitMsg; messages return early once it is false, and the poller thread
     * returns when it finds it false after acquiring pollPermit.
     */
    boolean running = true;

    final Thread pollerThread = new PollerThread(this, "poller");

    //write end create from createPipe()
    ParcelFileDescriptor writeEnd;
    //read end create from createPipe()
    ParcelFileDescriptor readEnd;
    //stream associated with readEnd
    ParcelFileDescriptor.AutoCloseInputStream controlReader;
    //stream associated with writeEnd
    ParcelFileDescriptor.AutoCloseOutputStream controlWriter;

    HandlerThread controlThread;
    Handler controlHandler;




    private static DataPoller instance = null;
    /**
     * Creates the single instance lazily; after QuitMsg calls del, the next get builds a fresh
     * poller with new threads and pipe.
     */
    public static synchronized DataPoller get() throws Exception{
        if(instance == null){
            instance = new DataPoller();
        }
        return instance;
    }
    public static synchronized void del(){
        instance = null;
    }

    /**
     * The poller thread is started last because its first setup reads readEnd. On failure the
     * streams are closed first, since closing an auto-close stream closes its descriptor as well;
     * only descriptors without a stream are closed directly.
     */
    private DataPoller() throws Exception{
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            if(pipe == null){
                throw new Exception("Pipe create failed");
            }
            readEnd = pipe[0];
            writeEnd = pipe[1];

            //controlReader is the read end stream of control pipe
            controlReader = new ParcelFileDescriptor.AutoCloseInputStream(readEnd);
            //controlWriter is the write end stream of control pipe
            controlWriter = new ParcelFileDescriptor.AutoCloseOutputStream(writeEnd);

            controlThread = new HandlerThread("poller-control");
            controlThread.start();
            // getLooper waits until the thread's looper is prepared and returns null if the thread
            // is no longer alive.
            if(controlThread.getLooper() == null){
                throw new Exception("current thread looper not alive");
            }
            controlHandler = new Handler(controlThread.getLooper());
            pollerThread.start();
        }catch (Exception e){
            e.printStackTrace();
            try {
                if (controlWriter != null) {
                    controlWriter.close();
                    controlWriter = null;
                    writeEnd = null;
                }
                if (controlReader != null) {
                    controlReader.close();//close also the backing ParcelFileDescriptor
                    controlReader = null;
                    readEnd = null;
                }
                if (writeEnd != null) {
                    writeEnd.close();
                    writeEnd = null;
                }
                if (readEnd != null) {
                    readEnd.close();
                    readEnd = null;
                }
            }catch (Exception inner_e) {
                inner_e.printStackTrace();
            }
            throw new Exception(e);
        }
    }

    /**
     * The node is only queued here; failures while adding it reach the node's onError on the
     * control thread, not this caller.
     */
    public void addNode(DataNode node) throws Exception {
        if(controlHandler == null){
            throw new Exception("DataPoller not ready");
        }
        if(node == null){
            throw new Exception("node to add is null");
        }
        controlHandler.post(new AddNodeMsg(this, node));
    }

    public void removeNode(DataNode node) {
        if(controlHandler != null && node != null) {
            controlHandler.post(new RemoveNodeMsg(this, node));
        }
    }

    public void clearNode(){
        if( controlHandler != null) {
            controlHandler.post(new ClearNodesMsg(this));
        }
    }

    /**
     * A quit queued twice is harmless, because QuitMsg checks running again when it runs.
     */
    public void quit(){
        if(controlHandler != null && running){
            controlHandler.post(new QuitMsg(this));
        }
    }
}
