/*
 * Static helpers for an Android back-navigation and messaging hookup. They cast an object to a
 * back-invoked callback, read the client callback messenger from an intent, and register a back
 * callback with a dispatcher.
 */
package app.cydeno;

import android.content.Intent;
import android.os.Messenger;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;


public abstract class CydeNoHelper {

    public static OnBackInvokedCallback toOnBackInvokedCallback(Object object) {
        return (OnBackInvokedCallback) object;
    }

    public static Object getClientCallbackMessenger(Intent intent) {
        // The typed getParcelableExtra overload returns null when the extra is missing or is not a
        // Messenger.
        Object callback = intent.getParcelableExtra("ClientCallbackMessenger", Messenger.class);
        return callback;
    }

    public static void registerCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        // Overlay priority puts this callback ahead of callbacks registered at default priority.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }

}
