/*
 * Base for one pollable data source: subclasses open and close the source in start and stop and
 * expose a descriptor through fd, which the poller thread watches, while the Callback carries add,
 * remove, poll and error events back to the owner. The sampling fields are filled by config or
 * configFromOption and read by the subclasses when start runs.
 */
package com.intel.aware.csp.datalooper;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public abstract class DataNode {
    /**
     * onNodeAdded and onNodeRemoved run on the poller's control thread, onNodePolled on the poller
     * thread; exceptions from onNodeAdded and onNodePolled are caught there and turned into
     * onError calls.
     */
    public interface Callback {
        void onNodeAdded(DataNode node) throws Exception;
        void onNodeRemoved(DataNode node) throws Exception;
        void onNodePolled(DataNode node) throws Exception;
        void onError(DataNode node, String error);
    }

    protected final int dataType;

    protected ParcelFileDescriptor.AutoCloseInputStream stream;
    protected final String name;

    protected int sampleRate = 1;

    protected int mode = 0;
    protected String option = null;
    protected int continuous = 0;

    private Callback callback;

    public DataNode(String name, int dataType, Callback callback){
        this.name = name;
        this.dataType = dataType;
        this.callback = callback;
    }

    abstract public void start() throws Exception ;
    abstract public void stop() throws Exception;
    abstract public Integer fd();
    abstract public boolean available();
    abstract public Map mapFromFd(int fd, String base) ;
    abstract public String mapFdJson(int fd, String base);
    abstract public void setProperty(String property) throws Exception;

    public void config(int sampleRate, int mode, String option, int continuous){
        this.sampleRate = sampleRate;
        this.mode = mode;
        this.option = option;
        this.continuous = continuous;
    }

    /**
     * A null option leaves every field unchanged. Otherwise absent shCont and shRate default to 0
     * and 1, mode is reset to 0 and the whole JSON text is kept as option, e.g. {"shRate":5} gives
     * sampleRate 5 and continuous 0. The JSONObject is built before any field is assigned, so a
     * parse error leaves the node unchanged and is rethrown wrapped.
     */
    public void configFromOption(String option) throws Exception{
        if( option == null){
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(option);
            this.continuous = jsonObject.optInt("shCont", 0);
            this.sampleRate = jsonObject.optInt("shRate", 1);
            this.option = option;
            this.mode = 0;
        }catch (Exception e){
            throw new Exception(e);
        }
    }

    public String option(){
        return option;
    }

    public Callback callback() {
        return callback;
    }

    public InputStream stream(){
        return stream;
    }

    public String name(){
        return name;
    }
}
