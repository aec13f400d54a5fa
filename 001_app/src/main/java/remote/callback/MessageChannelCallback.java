package remote.callback;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote callback interface for message channel events.
 */
public interface MessageChannelCallback extends IInterface {

    /**
     * Signals that the message channel is ready, passing the NavigationCallback it concerns and
     * any extra data.
     */
    void onMessageChannelReady(NavigationCallback callback, Bundle extras) throws RemoteException;

    /**
     * Transfers a message to the client.
     * @param message The message.
     * @param bundle Additional data.
     */
    void onPostMessage(NavigationCallback callback, String message, Bundle bundle) throws RemoteException;
}
