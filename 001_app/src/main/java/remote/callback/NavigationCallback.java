package remote.callback;

import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote callback interface for navigation and message events.
 */
public interface NavigationCallback extends IInterface {

    /**
     * Notifies a navigation event.
     *
     * @param navigationEvent The navigation event code.
     * @param extras Additional data.
     */
    void onNavigationEvent(int navigationEvent, Bundle extras) throws RemoteException;

    /**
     * Receives extra data.
     */
    void extraCallback(String callbackName, Bundle args) throws RemoteException;

    /**
     * Receives extra data and returns a result.
     */
    Bundle extraCallbackWithResult(String callbackName, Bundle args) throws RemoteException;

    /**
     * Notifies that the message channel is ready.
     * @param extras Additional data.
     */
    void onMessageChannelReady(Bundle extras) throws RemoteException;

    /**
     * Receives a message through the message channel.
     * @param message Payload of the message.
     * @param extras Additional data.
     */
    void onPostMessage(String message, Bundle extras) throws RemoteException;

    /**
     * Notifies the result of a relationship validation.
     * @param statusCode Status code of the validation.
     * @param origin The validated origin.
     * @param result Result of the validation.
     * @param extras Additional data.
     */
    void onRelationshipValidationResult(int statusCode, Uri origin,
                                        boolean result, Bundle extras) throws RemoteException;
}
