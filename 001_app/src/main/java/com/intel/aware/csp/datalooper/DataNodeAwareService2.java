/*
 * Data node for the second service interface, where sessions are opened by node name rather than
 * by data type. start opens the session, applies the option, starts streaming and wraps the
 * returned descriptor in an auto-closing stream; stop ends the session and closes that stream. The
 * session value gates setProperty and stop, fd exposes the descriptor number to the poller thread,
 * and decoding of readings into a map or JSON is done by the client library.
 */
package com.intel.aware.csp.datalooper;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.intel.aware.awareservice.IAwareService2;
import com.intel.aware.awareservice.client.AwareServiceClient2;

import java.util.Map;
import java.util.TreeMap;

public class DataNodeAwareService2 extends DataNode {
    private ParcelFileDescriptor descriptor;
    private IAwareService2 service;
    /**
     * Nonzero only between a successful openSession in start and the end of stop or of a failed
     * start.
     */
    private long session;
    private final Binder binder;

    public DataNodeAwareService2(String name, int dataType, DataNode.Callback callback){
        super(name, dataType, callback);
        this.binder = new Binder();
        // Looked up once; a null service makes start, setProperty and stop throw right away.
        this.service = AwareServiceClient2.getService();
    }

    @Override
    public void start() throws Exception {
        if(service == null) {
            throw new Exception("AwareService not exist");
        }

        try {
            // The session is keyed by the node's name, so available below opens it the same way.
            session = service.openSession(binder, name);
            if(session == 0){
                throw new Exception("openSession failed");
            }

            if(option != null) {
                // A rejected option only logs a warning and start continues with streaming.
                if (service.setProperty(session, 0, option) < 0) {
                    Log.w("DataNodeAwareService", String.format("DataNodeAwareService.start mService.setProperty failed: %s", option));
                }
            }

            if(service.startStreaming(session, sampleRate, mode, continuous) < 0) {
                throw new Exception("startStreaming failed");
            }

            descriptor = service.getFd(session);
            if(descriptor == null){
                throw new Exception("getFd failed");
            }
            
            //query the fd before wrapping the descriptor in a stream
            @SuppressWarnings("unused")
            int fd = descriptor.getFd();

            stream = new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
        }catch (Exception e){
            try {
                //if stream is not created, close ParcelFileDescriptor directly
                if (stream != null) {
                    stream.close();//also close the backing ParcelFileDescriptor
                    stream = null;
                    descriptor = null;
                } else if (descriptor != null) {
                    descriptor.close();
                    descriptor = null;
                }

                if (session != 0) {
                    service.stopStreaming(session);
                    service.closeSession(session);
                    session = 0;
                }
            } catch (Exception inner_e) {
                inner_e.printStackTrace();
            }
            throw new Exception(e);
        }
    }

    @Override
    public void setProperty(String property) throws Exception {
        if (service == null) {
            throw new Exception("AwareService not exist");
        }

        if (session == 0) {
            throw new Exception("Session is not opened");
        }

        if(property != null) {
            if (service.setProperty(session, 0, property) < 0) {
                throw new Exception("setProperty failed");
            }
        }
    }

    @Override
    public void stop() throws Exception {
        if(service == null) {
            throw new Exception("AwareService not exist");
        }

        if (session == 0) {
            throw new Exception("Session is not opened");
        }

        try {
            service.stopStreaming(session);
            service.closeSession(session);
            stream.close();
            stream = null;
            descriptor = null;
            // Clearing the session last means a failure in any earlier call leaves it nonzero, so
            // the catch block below still closes it.
            session = 0;
        }catch (Exception e){
            try{
                if(stream != null) {
                    stream.close();
                    stream = null;
                    descriptor = null;
                }

                if (session != 0) {
                    service.stopStreaming(session);
                    service.closeSession(session);
                    session = 0;
                }
            } catch (Exception inner_e) {
                inner_e.printStackTrace();
            }
            throw new Exception(e);
        }
    }

    @Override
    public Integer fd() {
        Integer ret = null;
        try {
            // A closed descriptor makes getFd throw; the error is printed and null is returned, so
            // the poller thread stops watching this node.
            ret = descriptor == null ? null : descriptor.getFd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Checks support by opening and closing a throwaway session; the local variable hides the
     * field, so an active session is not closed. Any exception gives false.
     */
    @Override
    public boolean available() {
        boolean ret = false;
        long session = 0;
        try {
            session = service.openSession(binder, name);
            if (session != 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(session != 0) {
                    service.closeSession(session);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public Map mapFromFd(int fd, String base) {
        Map map = new TreeMap();
        // A negative return from the client library is mapped to null.
        if (AwareServiceClient2.mapFromFd(fd, base, map) < 0 ) {
            return null;
        }
        return map;
    }

    @Override
    public String mapFdJson(int fd, String base) {
        // Unlike the map variant, the JSON text comes straight from the client library instead of
        // being built with Gson.
        return AwareServiceClient2.mapFdJson(fd, base);
    }

}
