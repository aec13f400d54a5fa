/*
 * Sensing is the app-facing entry point to a shared local context service, held in the static
 * service field so that every Sensing instance sees the same connection. start binds through the
 * ServiceConnector, and InternalStartServiceCallback.onSuccess stores the bound service in that
 * field, which stop clears again. Enabling or disabling providers, adding listeners and resolving
 * aliases all throw ContextProviderException until a start has succeeded. Listener and item calls
 * go to a state manager that each instance creates at construction. The String overloads turn a
 * URN or alias into a custom ContextType and then call the ContextType overloads.
 */
package com.intel.context;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.awareservice.client.ClientLogUtils;
import com.intel.common.CommonRegistry;
import com.intel.context.core.ILocalService;
import com.intel.context.core.ProviderEnableException;
import com.intel.context.core.ServiceConnector;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Custom;
import com.intel.context.item.Item;
import com.intel.context.provider.ProviderRegistry;
import com.intel.context.sensing.ContextTypeListener;
import com.intel.context.sensing.GetItemCallback;
import com.intel.context.sensing.InitCallback;
import com.intel.context.sensing.SensingEvent;
import com.intel.context.sensing.SensingStatusListener;
import com.intel.context.sensing.SetItemCallback;
import com.intel.context.statemanager.ContextListenerApi;
import com.intel.util.SensingUtils;

/**
 * The Class Sensing.
 */
public final class Sensing {

    /** The log tag. */
    static final String TAG = Sensing.class.getName();

    /** The service. */
    static ILocalService service = null;

    /** The context. */
    private Context context = null;

    /** The start callback. */
    private InternalStartServiceCallback startCallback = null;

    /** The status listener. */
    private SensingStatusListener statusListener = null;

    /** The connector. */
    private ServiceConnector connector = new ServiceConnector();

    /** The state manager. */
    private ContextListenerApi stateManager = null;

    /**
     * Instantiates a new sensing.
     *
     * @param context
     *            the context
     */
    public Sensing(Context context) {
        // The null check comes first, so a bad argument fails before anything is initialized or
        // registered.
        if (context == null) {
            throw new IllegalArgumentException("Argument 'context' cannot be null.");
        }

        this.context = context;

        // No status or init callback is given here, so this instance reports a successful start
        // only through the InitCallback that start installs.
        startCallback = new InternalStartServiceCallback(this, null, null);

        // Each instance gets its own state manager, which serves listener registration and the
        // getItem and setItem calls.
        stateManager = SensingUtils.createStateManager();

        SensingUtils.initialize(this.context);

        CommonRegistry.register(this);
    }

    /**
     * Instantiates a new sensing.
     *
     * @param context
     *            the context
     * @param statusListener
     *            the status listener
     */
    public Sensing(Context context, SensingStatusListener statusListener) {
        if (context == null) {
            throw new IllegalArgumentException("Argument 'context' cannot be null.");
        }

        this.context = context;
        this.statusListener = statusListener;

        // The listener given here gets SERVICE_STARTED from the start callback once binding
        // succeeds, and SERVICE_STOPPED from stop.
        startCallback = new InternalStartServiceCallback(this, this.statusListener, null);

        stateManager = SensingUtils.createStateManager();

        SensingUtils.initialize(this.context);

        CommonRegistry.register(this);
    }

    /**
     * Start.
     *
     * @param callback
     *            the callback
     */
    public final synchronized void start(InitCallback callback) {
        // The callback is required because start reports every failure through callback.onError
        // instead of throwing.
        if (callback == null) {
            throw new IllegalArgumentException("Argument 'callback' cannot be null.");
        }

        // service is static, so once any instance has started it, this call reports
        // SERVICE_START_ERROR instead of binding a second time.
        if (service == null) {
            try {

                // The callback is stored before bind so that the start callback's onSuccess or
                // onError reaches it; it cannot be null here, so it always replaces the old one.
                startCallback.setOnInitCallback(callback);

                // A false result from bind is reported as SERVICE_BOUND_ERROR. On true, the
                // outcome comes later through startCallback, which also sets service.
                if (!connector.bind(context, startCallback)) {
                    callback.onError(new ContextError(
                        "Error starting Context Daemon. Make sure you included the service "
                            + "reference in the app manifest.",
                        ErrorCode.SERVICE_BOUND_ERROR));
                }
            } catch (SecurityException e) {
                // SecurityException maps to SERVICE_SECURITY_ERROR; any other RuntimeException
                // maps to GENERIC_ERROR.
                callback.onError(new ContextError("Error starting Context Daemon.", ErrorCode.SERVICE_SECURITY_ERROR));
            } catch (RuntimeException e) {
                callback.onError(new ContextError("Error starting Context Daemon.", ErrorCode.GENERIC_ERROR));
            }
        } else {
            callback.onError(
                new ContextError("Context Daemon already started.", ErrorCode.SERVICE_START_ERROR));
        }
    }

    /**
     * Stop.
     */
    public final synchronized void stop() {
        // Unlike start, stop throws when the service is not running, so callers must only stop
        // after a successful start.
        if (context != null && service != null) {

            if (service != null) {
                // All providers are disabled before unbinding. A failure here is only logged, and
                // unbinding still goes ahead.
                try {
                    // Disable all sensors
                    disableSensing();

                } catch (ContextProviderException e1) {

                    Log.e(TAG, "Exception trying to disable context types sensing");
                }

                try {
                    connector.unbind(context);

                    // The stop event is sent before statusListener is cleared below, because
                    // clearing it first would silence this notification.
                    if (statusListener != null) {
                        statusListener.onEvent(
                            new SensingEvent(SensingEvent.Code.SERVICE_STOPPED, "Context Daemon stopped"));
                    }

                    // service is cleared only after a successful unbind. On the exception paths
                    // below it stays set, so stop can be called again.
                    service = null; // prevent from reusing the service after
                                    // "stop"
                    statusListener = null;

                } catch (SecurityException e) {
                    Log.e(TAG, "Exception trying to stop Context Daemon.");
                    // The listener is still set on this path and is told of the failure through
                    // onFail, not onEvent.
                    if (statusListener != null) {
                        statusListener.onFail(new ContextError(
                            "Error stopping Context Daemon", ErrorCode.SERVICE_SECURITY_ERROR));
                    }
                } catch (RuntimeException e) {
                    if (statusListener != null) {
                        statusListener.onFail(new ContextError("Error starting Context Daemon.", ErrorCode.GENERIC_ERROR));
                    }
                }

            } else {
                Log.w(TAG, "There is no Context Daemon instance or the instance was not started.");
            }
        } else {
            throw new IllegalArgumentException("Context Daemon was not started before.");
        }
    }

    /**
     * Enable sensing.
     *
     * @param type
     *            the type
     * @param contextTypeSetup
     *            the context type setup
     * @throws ContextProviderException
     *             the context provider exception
     */
    public final synchronized void enableSensing(ContextType type, Bundle contextTypeSetup)
        throws ContextProviderException {

        if (type == null) {
            throw new IllegalArgumentException("Argument 'type' cannot be null.");
        }

        // The null type is rejected before the service check, so a bad argument gives
        // IllegalArgumentException even when the service is not running.
        if (service == null) {
            Log.e(TAG, "Error enabling context type sensing. Please enable Context Sensing Daemon.");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }

        try {
            service.enableProvider(type, contextTypeSetup);

        } catch (ProviderEnableException pe) {

            Log.e(TAG, "Error");
            // A provider failure is reported twice: once through the start callback, which passes
            // it on to the InitCallback from start, and once as the exception thrown on the next
            // line.
            startCallback.onError(
                new ContextError("Error enabling provider " + type.getShortName(), ErrorCode.PROVIDER_ERROR));
            throw new ContextProviderException(pe.getMessage());
        } catch (ContextProviderException e) {
            Log.e(TAG, "Error");
            // The cause message is added straight after the short name with no separator. For
            // example, short name Foo and message bar give "Error enabling provider - Foobar".
            throw new ContextProviderException(
                "Error enabling provider - " + type.getShortName() + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error enabling sensing");
            // The original IllegalArgumentException message is replaced by one that names the
            // provider.
            throw new IllegalArgumentException("Error enabling provider " + type.getShortName());
        }
    }

    /**
     * Enable sensing.
     *
     * @param customTypeUrn
     *            the alias or fully qualified identifier
     * @param bundle
     *            the arguments
     * @throws ContextProviderException
     *             the context provider exception
     */
    public final synchronized void enableSensing(String customTypeUrn, Bundle bundle) throws ContextProviderException {
        if (customTypeUrn == null) {
            throw new IllegalArgumentException("Argument 'customTypeUrn' cannot be null.");
        }

        // Conversion can fail before any enabling is tried, when the alias is unknown or the
        // service is not running.
        ContextType type = toContextType(customTypeUrn);
        enableSensing(type, bundle);
    }

    /**
     * Disable sensing.
     *
     * @param type
     *            the type
     * @throws ContextProviderException
     *             the context provider exception
     */
    public final synchronized void disableSensing(ContextType type) throws ContextProviderException {
        if (type == null) {
            throw new IllegalArgumentException("Argument 'type' cannot be null.");
        }

        if (service == null) {
            Log.e(TAG, "Error disabling context type sensing. Please enable Context Sensing Daemon.");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }

        try {
            // The service signals an unknown type with IllegalArgumentException, which becomes the
            // checked ContextProviderException.
            service.disableProvider(type);

        } catch (IllegalArgumentException e) {

            Log.e(TAG, "Error disabling context type sensing. " + "Make sure the specified context type exists.");
            throw new ContextProviderException("Specified context type does not exists");
        }
    }

    /**
     * Disable sensing.
     *
     * @param customTypeUrn
     *            the alias or fully qualified identifier
     * @throws ContextProviderException
     *             the context provider exception
     */
    public final synchronized void disableSensing(String customTypeUrn) throws ContextProviderException {
        if (customTypeUrn == null) {
            throw new IllegalArgumentException("Argument 'customTypeUrn' cannot be null.");
        }

        ContextType type = toContextType(customTypeUrn);
        disableSensing(type);
    }

    /**
     * Disable sensing.
     *
     * @throws ContextProviderException
     *             the context provider exception
     */
    public final synchronized void disableSensing() throws ContextProviderException {
        if (service == null) {
            Log.e(TAG, "Error disabling sensing. Please call enableSensing before disableSensing");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }

        // This disables every provider at once, and stop uses it to shut sensing down.
        service.disableProviders();
    }

    /**
     * Unlike the enable and disable methods, this method is not synchronized; it still needs a
     * started service.
     */
    public final void addContextTypeListener(ContextType type, ContextTypeListener listener)
        throws ContextProviderException {

        if (type == null) {
            throw new IllegalArgumentException("Argument 'type' cannot be null.");
        }

        if (listener == null) {
            throw new IllegalArgumentException("Argument 'listener' cannot be null.");
        }

        if (service == null) {
            Log.e(TAG, "Error adding context type listener. Please enable Context Sensing Daemon.");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }

        // The listener is stored in this instance's state manager, not in the shared service.
        stateManager.addListener(type, listener);
    }

    /**
     * Adds the context type listener.
     *
     * @param customTypeUrn
     *            the alias or fully qualified identifier
     * @param listener
     *            the listener
     * @throws ContextProviderException
     *             the context provider exception
     */
    public final void addContextTypeListener(String customTypeUrn, ContextTypeListener listener)
        throws ContextProviderException {

        if (customTypeUrn == null) {
            throw new IllegalArgumentException("Argument 'customTypeUrn' cannot be null.");
        }

        if (listener == null) {
            throw new IllegalArgumentException("Argument 'listener' cannot be null.");
        }

        if (service == null) {
            Log.e(TAG, "Error adding context type listener. Please enable Context Sensing Daemon.");
            throw new ContextProviderException("Context Sensing Daemon not started.");
        }

        // Conversion runs only after the argument and service checks, which the ContextType
        // overload then repeats.
        ContextType type = toContextType(customTypeUrn);
        addContextTypeListener(type, listener);

    }

    /**
     * Converts a custom context type identifier into a ContextType.
     * 
     * @param customTypeUrn
     *            the custom context type URN (can be represented as the fully
     *            qualified URN or the alias)
     * @return a ContextType of type {@link Custom}.
     * @throws ContextProviderException
     *             if the URN or alias is unknown to the ProviderRegistry.
     */
    private ContextType toContextType(String customTypeUrn) throws ContextProviderException {

        // A full URN is used as it is and needs no service; an alias can only be resolved while
        // the service is running.
        String fullUrn = null;
        // test if it's a URN
        if (ClientLogUtils.isUrn(customTypeUrn)) {
            // It is a URN.
            fullUrn = customTypeUrn;
        } else {
            if (service == null) {
                throw new ContextProviderException("Context Sensing Daemon not started.");
            }
            service.getProviderRegistry();
            // A null result means the alias is unknown, and the check below turns that into
            // ContextProviderException.
            fullUrn = ProviderRegistry.resolveUrn(customTypeUrn);
        }

        if (fullUrn == null) {
            throw new ContextProviderException(
                "Unknown customTypeUrn identifier. URN identifier must be the fully qualified name or the alias "
                    + " of the custom state you want to listen.");
        }

        // The full URN serves as both arguments, and the item class is Custom, so alias and URN
        // input give the same ContextType.
        ContextType type = new ContextType(fullUrn, fullUrn, Custom.class, true, false);

        return type;
    }

    /**
     * Removes the context type listener.
     *
     * @param listener
     *            the listener
     */
    public final void removeContextTypeListener(ContextTypeListener listener) {

        // Removal does not check the service, so it also works after stop.
        if (listener == null) {
            throw new IllegalArgumentException("Argument 'listener' cannot be null.");
        }

        stateManager.removeListener(listener);
    }

    /**
     * Sets the item.
     *
     * @param item
     *            the item
     * @param callback
     *            the callback
     */
    public final void setItem(Item item, SetItemCallback callback) {

        // Neither argument is checked here; both are passed to the state manager as given.
        stateManager.setItem(item, callback);
    }

    /**
     * Gets the item.
     *
     * @param type
     *            the type
     * @param callback
     *            the callback
     */
    public final void getItem(ContextType type, GetItemCallback callback) {

        if (type == null) {
            throw new IllegalArgumentException("Argument 'type' cannot be null.");
        }

        if (callback == null) {
            throw new IllegalArgumentException("Argument 'callback' cannot be null.");
        }

        // Neither getItem overload checks whether the service is running; this one only checks
        // that both arguments are non-null.
        stateManager.getItem(type, callback);
    }

    /**
     * Gets the custom item.
     *
     * @param customTypeUrn
     *            the alias or fully qualified identifier
     * @param callback
     *            the callback
     * @throws ContextProviderException
     *             the context provider exception
     */
    public final void getItem(String customTypeUrn, GetItemCallback callback) throws ContextProviderException {

        if (customTypeUrn == null) {
            throw new IllegalArgumentException("Argument 'customTypeUrn' cannot be null.");
        }

        // Only alias input needs a started service here; a full URN converts without one.
        ContextType type = toContextType(customTypeUrn);
        getItem(type, callback);
    }

}
