/*
 * Data node that streams from a bound service through a session: start opens a session for the
 * data type, applies the option string, starts streaming, fetches the descriptor and wraps it in
 * an auto-closing stream, and stop undoes these steps. A nonzero session is what setProperty and
 * stop require, and fd returns the raw descriptor number that the poller thread watches.
 */
package com.intel.aware.csp.datalooper;

import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.IAwareService;
import com.intel.aware.awareservice.client.ClientLogUtils;

import java.util.Map;
import java.util.TreeMap;

public class DataNodeAwareService extends DataNode {
    private ParcelFileDescriptor descriptor;
    private IAwareService service;
    /**
     * Zero means no open session; start sets it, and stop and both failure paths reset it.
     */
    private long session;
    /**
     * One Binder token per node, passed to every openSession call made by start and available.
     */
    private final Binder binder;

    public DataNodeAwareService(String name, int dataType, DataNode.Callback callback){
        super(name, dataType, callback);
        this.binder = new Binder();
        // The service is looked up once here; if it is null, start, setProperty and stop all
        // throw.
        this.service = ClientLogUtils.getService();
    }

    @Override
    public void start() throws Exception {
        if(service == null) {
            throw new Exception("AwareService not exist");
        }

        try {
            session = service.openSession(binder, dataType);
            if(session == 0){
                throw new Exception("openSession failed");
            }

            if(option != null) {
                // A rejected option is only logged; streaming is still started.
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

        // session is reset only after every step succeeds, so if any call throws it is still
        // nonzero and the catch block below retries the stop and close.
        try {
            service.stopStreaming(session);
            service.closeSession(session);
            stream.close();
            stream = null;
            descriptor = null;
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
            // getFd throws on a closed descriptor; that is printed and null returned, which the
            // poller thread treats the same as a stopped node.
            ret = descriptor == null ? null : descriptor.getFd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Probes support by opening and at once closing a separate session. The local session shadows
     * the field, so a running session is left untouched; any exception, including one from a null
     * service, yields false.
     */
    @Override
    public boolean available() {
        boolean ret = false;
        long session = 0;
        try {
            session = service.openSession(binder, dataType);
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
        // The client library fills the map; a negative result means failure and yields null.
        if (ClientLogUtils.mapFromFd(fd, base, map) < 0 ) {
            return null;
        }
        return map;
    }

    @Override
    public String mapFdJson(int fd, String base) {
        Map map = mapFromFd(fd, base);
        return map == null? null : (new Gson()).toJson(map);
    }

}
