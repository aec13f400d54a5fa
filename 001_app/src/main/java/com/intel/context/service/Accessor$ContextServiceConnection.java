package com.intel.context.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * A connection with the remote service.
 */
class Accessor$ContextServiceConnection implements ServiceConnection {
    /**
     * Owner whose connected flag, lock and serviceError this connection updates.
     */
    final Accessor accessor;

    // Remote interfaces
    private IContextFramework contextFramework;
    private IAccessor remoteAccessor;

    // Dummy object
    Dummy dummy;

    Accessor$ContextServiceConnection(final Accessor owner) {
        accessor = owner;
        contextFramework = null;
        remoteAccessor = null;

        // Create the dummy object
        dummy = new Dummy();
    }

    /**
     * @return remote accessor
     */
    public IAccessor getRemoteAccessor() {
        return remoteAccessor;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {

        Log.i("Accessor - CAC", "CACService Connected");
        contextFramework = IContextFramework$Stub.asInterface(service);
        try {
            remoteAccessor = contextFramework.getAccessor();

            // connected is set only when a remote accessor was obtained. Otherwise waiting getters
            // run out their timeout and throw.
            if (remoteAccessor != null) {
                remoteAccessor.setDummy(dummy);
                // The flag is set and notifyAll is called under the lock the getters wait on.
                // notifyAll wakes every waiter.
                synchronized (accessor.connection) {
                    accessor.connected = true;
                    accessor.connection.notifyAll();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reset even when getAccessor failed.
        accessor.serviceError = Accessor.CAC_NON_ERROR;
    }

    /**
     * Clean accessor on remote context framework.
     * 
     * @throws RemoteException
     *             Server error
     */
    public void cleanAccessor() throws RemoteException {
        contextFramework.cleanAccessor(remoteAccessor);
        // After cleaning, getRemoteAccessor returns null until the next onServiceConnected.
        remoteAccessor = null;
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        Log.i("Accessor - CAC", "CACService Disconnected");

        // connected is cleared first so getters stop handing out interfaces. getServiceError must
        // run before sendBroadcast, because the broadcast carries serviceError.
        accessor.connected = false;

        // Notify clients that CAC got disconnected
        accessor.doUnbindService();
        accessor.getServiceError();
        accessor.sendBroadcast(Accessor.CAC_SERVICE_DISCONECTED);
    }

    /**
     * Check if we are connected to the CAC.
     * 
     * @return boolean indicating connection state
     */
    public boolean isConnected() {
        return accessor.connected;
    }
}
