package com.intel.context.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

/**
 * Provides a service to connect to the Context Framework interfaces.
 * 
 * The Accessor class provides a single method to connect to the service and an
 * object for each of the service's interfaces . Each of the methods have a
 * unique <b>purpose</b>.
 */
public class Accessor {

    /**
     * CACServiceConfig connect CACService backgroundly, when CACService is
     * crashed, this key with value would be sent to Client with broadcast
     */
    public static final int CACSERVICE_CRASH = 1;
    /**
     * CACService is still running.
     */
    public static final int CAC_NON_ERROR = 0;
    /**
     * Name of the shared preferences holding the service status.
     */
    public static final String PREFS_NAME = "CACPreferences";

    /**
     * Connect to CACService is disconnected.
     */
    public static String CAC_SERVICE_DISCONECTED =
            "com.intel.context.service.SERVICE_DICONNECTED";

    /**
     * Set when bindService is called and cleared on unbind. This keeps unbindService from running
     * twice.
     */
    private boolean mIsBound;

    /**
     * Milliseconds each interface getter waits for the connection before giving up.
     */
    private int timeout = 5000;

    /**
     * Read from the service's shared preferences after a disconnect. It is sent as the
     * "ServiceError" broadcast extra.
     */
    int serviceError = CAC_NON_ERROR;

    private Context context = null;
    private Context serviceContext = null;

    // Connection to CACService
    Accessor$ContextServiceConnection connection = null;

    // State variable for the connection
    boolean connected = false;

    // Predefined exception
    CFException genericException = new CFException("There was a problem communicating with CAC",
            CFException$Source.CFERROR_SRC_INTERFACE, CFException$ErrorCode.CFERROR_INTERNAL);

    /**
     * Creates a new Accessor instance.<br>
     * 
     * You can create multiple accessors, however we recommend creating one for
     * every Activity in your APP.<br>
     * 
     * Example:<br>
     * <code> Accessor myAccessor = new Accessor(context); </code>
     * 
     * @param ctx
     *            Context of the APP using the accessor. (Hint: Activity.this)
     * @exception CFException
     *                Parameter 'context' was incorrect.
     */
    public Accessor(final Context ctx) throws CFException {
        super();
        // A null context is reported as CFERROR_INVALID_PARAM, before any binding starts.
        if (ctx == null) {
            throw new CFException("Parameter 'context' was incorrect",
                    CFException$Source.CFERROR_SRC_INTERFACE,
                    CFException$ErrorCode.CFERROR_INVALID_PARAM);
        }
        context = ctx;
        // Connect to CACService and get the Accessor:
        Accessor$ConnectionThread connectThread = new Accessor$ConnectionThread(this);

        // Must exist before the thread starts, because doBindService on that thread passes
        // connection to bindService.
        connection = new Accessor$ContextServiceConnection(this);
        // Binding runs on a separate thread, so the constructor returns before the service is
        // connected.
        connectThread.start();
    }

    /**
     * Finds service error. It reads shared preferences.
     */
    final void getServiceError() {

        SharedPreferences prefs;
        try {
            // Reads the service package's own preferences through a package context. If that
            // package is absent, the error is logged and serviceError keeps its value.
            serviceContext =
                    context.createPackageContext("com.intel.context.service",
                            Context.MODE_PRIVATE);
            prefs = serviceContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // A missing "status" entry reads as 0, which is CAC_NON_ERROR.
            int error = prefs.getInt("status", 0);
            serviceError = error;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CAC - Accessor", "Data not shared" + e.toString());
        }
    }

    /**
     * Bind to context framework.
     */
    public void doBindService() {
        Log.i("Accessor - CAC", "CACService Bounded");
        Intent intent = new Intent("com.intel.context.service.CACService");
        // BIND_AUTO_CREATE starts the service if it is not already running.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Unbind from context framework.
     */
    final void doUnbindService() {
        // Android rejects unbinding a connection that is not bound, so the flag guards against a
        // second call.
        if (mIsBound) {
            // Detach our existing connection.
            context.unbindService(connection);
            mIsBound = false;
            Log.i("Accessor - CAC", "CACService UnBounded");
        }
    }

    /**
     * Send a android intent with intent name identified by action.
     * 
     * @param action
     *            an intent name
     */
    public void sendBroadcast(final String action) {
        Log.i("Accessor - CAC", "sendBroadcast");
        Intent myIntent = new Intent(action);
        // Receivers get the latest value read by getServiceError.
        myIntent.putExtra("ServiceError", serviceError);
        context.sendBroadcast(myIntent);
    }

    private boolean isUIThread() {
        // Threads are compared by their toString text (name, priority and group), not by
        // reference.
        if (Looper.getMainLooper().getThread().toString()
                .equals(Thread.currentThread().toString())) {
            return true;
        }
        return false;
    }

    /**
     * Gets a subscription object to perform subscription to events such as
     * <code> addEventListener</code> and <code> removeEventListener</code>.
     * 
     * Example:<br>
     * <code> Subscription mySubscription = myAccessor.getSubscriptionInterface();
     * </code>
     * 
     * @return a subscription object.
     * @exception CFException
     *                Indicates any error, with the internal Context service,
     *                that can not be resolved in the Accessor. Client must
     *                re-connect to the service and re-create interface object.
     */
    public Subscription getSubscriptionInterface() throws CFException {
        // wait releases this lock, so onServiceConnected can take it, set connected and notify.
        synchronized (connection) {

            if (!connected) {
                // onServiceConnected is delivered on the main thread. Waiting on that thread would
                // stop the callback from running until the timeout.
                if (isUIThread()) {
                    throw new RuntimeException(
                            "Deadlock detected: do not retrieve interfaces from UI thread.");
                }
                try {
                    // Waits once, for up to timeout ms. A notify, a timeout or a spurious wakeup
                    // all fall through to the connected check below.
                    connection.wait(timeout);
                } catch (InterruptedException e) {
                    // Interruption is swallowed. The connected check below decides whether an
                    // interface is returned.
                    e.printStackTrace();
                }
            }
            try {
                if (connected) {
                    return new Subscription(connection.getRemoteAccessor()
                            .getSubscriptionInterface());
                }
                // Still not connected after the wait, so the caller gets the shared internal-error
                // exception.
                throw genericException;
            } catch (RemoteException e) {
                throw genericException;
            }
        }
    }

    /**
     * Gets an <code> IdentifierQuery</code> object that performs queries.
     * 
     * Example:<br>
     * <code> IdentifierQuery myIdentifierQuery = myAccessor.getIdentifierQueryInterface();
     * </code>
     * 
     * @return an IdentifierQuery object.
     * @exception CFException
     *                Indicates any error, with the internal Context service,
     *                that can not be resolved in the Accessor. Client must
     *                re-connect to the service and re-create interface object.
     */
    public IdentifierQuery getIdentifierQueryInterface() throws CFException {
        // Retrieving interface may block until service is up.
        synchronized (connection) {

            if (!connected) {
                if (isUIThread()) {
                    throw new RuntimeException(
                            "Deadlock detected: do not retrieve interfaces from UI thread.");
                }
                try {
                    connection.wait(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                // isConnected reads the same connected field the other getters test directly.
                if (connection.isConnected()) {
                    return new IdentifierQuery(connection.getRemoteAccessor()
                            .getIdentifierQueryInterfaceBinder());
                }
                throw genericException;
            } catch (RemoteException e) {
                throw genericException;
            }
        }
    }

    /**
     * Gets an <code> AccessControl</code> object to handles security policies
     * and access.
     * 
     * Example:<br>
     * <code> AccessControl myAccessControl = myAccessor.getAccessControlInterface();
     * </code>
     * 
     * @return an AccessControl object.
     * @exception CFException
     *                Indicates any error, with the internal Context service,
     *                that can not be resolved in the Accessor. Client must
     *                re-connect to the service and re-create interface object.
     */
    public AccessControl getAccessControlInterface() throws CFException {
        // Same wait-then-check sequence as getSubscriptionInterface.
        synchronized (connection) {
            if (!connected) {
                if (isUIThread()) {
                    throw new RuntimeException(
                            "Deadlock detected: do not retrieve interfaces from UI thread.");
                }
                try {
                    connection.wait(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (connected) {
                    return new AccessControl(connection.getRemoteAccessor()
                            .getAccessControlInterface());
                }
                throw genericException;
            } catch (RemoteException e) {
                throw genericException;
            }
        }
    }

    /**
     * Gets a <code> Publisher</code> object to publish data to the source.
     * 
     * Example:<br>
     * <code> Publisher myPublisher = myAccessor.getPublisherInterface(); </code>
     * 
     * @return a Publisher interface
     * @exception CFException
     *                Indicates any error, with the internal Context service,
     *                that can not be resolved in the Accessor. Client must
     *                re-connect to the service and re-create interface object.
     */
    public Publisher getPublisherInterface() throws CFException {
        // Same wait-then-check sequence as getSubscriptionInterface.
        synchronized (connection) {
            if (!connected) {
                if (isUIThread()) {
                    throw new RuntimeException(
                            "Deadlock detected: do not retrieve interfaces from UI thread.");
                }
                try {
                    connection.wait(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (connected) {
                    return new Publisher(connection.getRemoteAccessor()
                            .getPublisherInterface());
                }
                throw genericException;
            } catch (RemoteException e) {
                throw genericException;
            }
        }
    }

    /**
     * Gets a <code> Historical</code> object that retrieves historical context
     * data.
     * 
     * Example:<br>
     * <code> Historical myHistorical = myAccessor.getHistoricalInterface(); </code>
     * 
     * @return an Historical interface
     * @exception CFException
     *                Indicates any error, with the internal Context service,
     *                that can not be resolved in the Accessor. Client must
     *                re-connect to the service and re-create interface object.
     */
    public Historical getHistoricalInterface() throws CFException {
        // Same wait-then-check sequence as getSubscriptionInterface.
        synchronized (connection) {
            if (!connected) {
                if (isUIThread()) {
                    throw new RuntimeException(
                            "Deadlock detected: do not retrieve interfaces from UI thread.");
                }
                try {
                    connection.wait(timeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (connected) {
                    return new Historical(connection.getRemoteAccessor()
                            .getHistoricalInterface());
                }
                throw genericException;
            } catch (RemoteException e) {
                throw genericException;
            }
        }
    }

    /**
     * Disconnects from CACService backgroundly.
     */
    public void disconnect() {
        // Callbacks are cleaned on the remote side while the binding is still alive, and only then
        // is the service unbound.
        if (connection.isConnected()) {
            Log.i("Accessor - CAC", "CACService Disconnect");
            // client cleans callbacks
            try {
                // A failed clean is only printed. The unbind below still runs.
                connection.cleanAccessor();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // client unbinds
            doUnbindService();
            // From here on, interface getters wait out the timeout and throw, unless doBindService
            // is called again.
            connected = false;
        } else {
            // Bound but not yet connected: the binding is released all the same.
            doUnbindService();
        }
    }
}
