package com.intel.aware.csp.datalooper;

// caller must implement this callback to get the data
public interface IDataLooper$Callback {
    /**
     * onData and onError both receive JSON strings, not raw values.
     */
    void onStarted(IDataLooper looper);
    void onStopped(IDataLooper looper);
    void onData(IDataLooper looper, String jsonString);
    void onError(IDataLooper looper, String jsonString);
}
