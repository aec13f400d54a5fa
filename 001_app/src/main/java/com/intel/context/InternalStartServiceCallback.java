package com.intel.context;

import android.util.Log;

import com.intel.context.core.ILocalService;
import com.intel.context.core.ServiceStartCallback;
import com.intel.context.error.ContextError;
import com.intel.context.sensing.InitCallback;
import com.intel.context.sensing.SensingEvent;
import com.intel.context.sensing.SensingStatusListener;

/**
 * The Class InternalStartServiceCallback.
 */
class InternalStartServiceCallback implements ServiceStartCallback {

    /** The status listener. */
    private SensingStatusListener statusListener = null;

    /** The init callback. */
    private InitCallback initCallback = null;

    /**
     * Instantiates a new internal start service callback.
     *
     * @param sensing
     *            the owning sensing instance
     * @param statusListener
     *            the status listener
     * @param initCallback
     *            the init callback
     */
    public InternalStartServiceCallback(Sensing sensing,
        SensingStatusListener statusListener, InitCallback initCallback) {
        this.statusListener = statusListener;
        this.initCallback = initCallback;
    }

    /**
     * Sets the on init callback.
     *
     * @param initCallback
     *            the new on init callback
     */
    public void setOnInitCallback(InitCallback initCallback) {
        // Null is ignored, so a callback set earlier stays in place instead of being cleared.
        if (initCallback != null)
            this.initCallback = initCallback;
    }

    /**
     * Sets the on status listener.
     *
     * @param statusListener
     *            the new on status listener
     */
    public void setOnStatusListener(SensingStatusListener statusListener) {
        // Null is ignored here too, so the listener given at construction cannot be cleared
        // through this setter.
        if (statusListener != null)
            this.statusListener = statusListener;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.intel.context.core.ServiceStartCallback#onSuccess(com.intel.context.core.ILocalService)
     */
    @Override
    public void onSuccess(ILocalService service) {
        // The service is published to the static field first, so Sensing calls made from inside
        // onSuccess already see a started daemon.
        Sensing.service = service;

        if (initCallback != null) {
            initCallback.onSuccess();
        }

        if (statusListener != null) {
            statusListener.onEvent(
                new SensingEvent(SensingEvent.Code.SERVICE_STARTED, "Context Daemon started"));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.intel.context.core.ServiceStartCallback#onError(com.intel.context
     * .error.ContextError)
     */
    @Override
    public void onError(ContextError error) {
        // Errors reach only the InitCallback; the status listener gets no event for a failed
        // start.
        Log.e(Sensing.TAG, "Error");
        if (initCallback != null) {
            initCallback.onError(error);
        }
    }
}
