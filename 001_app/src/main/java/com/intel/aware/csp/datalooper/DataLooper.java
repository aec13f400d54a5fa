/*
 * Base class for sensor loopers. start records the callback and option, gets the DataPoller and
 * lets the subclass add its nodes; stop lets the subclass remove them. The started flag makes each
 * call take effect only once per state.
 */
package com.intel.aware.csp.datalooper;

import android.content.Context;
import android.os.Binder;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.client.ClientLogUtils;

public abstract class DataLooper implements IDataLooper {

    // Binder token
    private final Binder token = new Binder();

    // helper
    private final Gson gson = new Gson();

    // tag
    private Object tag;
    // started
    private boolean started = false;

    //callback
    private IDataLooper.Callback callback;
    private DataPoller poller;
    private String name;

    @Override
    public void start(Context context, IDataLooper.Callback callback, String option) throws Exception {
        // started is set before startNodes runs and is not reset on failure. After a failed start,
        // a second start therefore does nothing, and stop still calls removeNodes.
        if(!started) {
            started = true;
            this.callback = callback;
            this.name = option;
            try {
                poller = DataPoller.get();
                this.startNodes(this.poller, this.name);
            } catch (Exception e) {
                throw new Exception("Sensor not available", e);
            }
        }
    }

    @Override
    public void stop() {
        if (started) {
            started = false;
            try {
                this.removeNodes(this.poller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object getTag() {
        return this.tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    protected abstract void startNodes(DataPoller poller, String option) throws Exception;

    protected abstract void removeNodes(DataPoller poller);

    /**
     * Returns null when ClientLogUtils has no instance or the new node reports itself unavailable;
     * callers check for null and throw.
     */
    protected static DataNode createNode(String name, int type, DataNode.Callback callback) {
        DataNode node = null;
        if (ClientLogUtils.getInstance() != null) {
            Log.i("DataLooper", String.format("create DataNodeAwareService for %s", name));
            node = new DataNodeAwareService(name, type, callback);
        }
        if (node == null || node.available()) {
            return node;
        }

        Log.i("DataLooper", String.format("node unavailable %s", name));
        return null;
    }
    protected final Gson getGson() {
        return gson;
    }

    protected final IDataLooper.Callback getCallback() {
        return callback;
    }

    /**
     * Lets the anonymous node callbacks in subclasses pass this looper to the callback.
     */
    protected final DataLooper asLooper() {
        return DataLooper.this;
    }
}
