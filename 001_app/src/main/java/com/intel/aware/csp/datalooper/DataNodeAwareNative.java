/*
 * Data node backed by the native JNI layer: start makes a pipe and hands its write end to the
 * native stream with the configured type, option and rate, while fd returns the read end for the
 * poller thread to watch. Readings are decoded from that descriptor by the native mapFromFd into a
 * key-sorted TreeMap, and mapFdJson renders that map with Gson.
 */
package com.intel.aware.csp.datalooper;

import com.google.gson.Gson;
import com.intel.aware.csp.jni.AwareNative;
import com.intel.aware.csp.jni.AwareNativeHelper;

import java.util.Map;
import java.util.TreeMap;

public class DataNodeAwareNative extends DataNode {
    private int[] fds;

    public DataNodeAwareNative(String name, int dataType, DataNode.Callback callback){
        super(name, dataType, callback);
    }

    @Override
    public void start() throws Exception {
        fds = AwareNativeHelper.pipe();
        //fds[1] is handed to the driver, fds[0] is returned by fd() for polling
        if(AwareNative.startWithRate(fds[1], dataType, option, sampleRate) < 0) {
            throw new Exception("AwareNative start failed");
        }

        //the poller polls fds[0] directly, so no stream is set here
    }

    @Override
    public void setProperty(String property) {

    }

    /**
     * fds is set to null after closing so that fd() returns null and the poller thread drops this
     * node the next time it rebuilds its descriptor array.
     */
    @Override
    public void stop() {
        AwareNative.stop(fds[1]);
        AwareNativeHelper.close(fds);   //close each end
        fds = null;
    }

    @Override
    public Integer fd() {
        return fds == null? null : fds[0];
    }

    @Override
    public boolean available() {
        return AwareNative.isAvailable(dataType);
    }

    @Override
    public Map mapFromFd(int fd, String base) {
        Map map = new TreeMap();
        // A negative native result means decoding failed and is reported as null.
        if (AwareNative.mapFromFd(fd, base, map) < 0) {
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
