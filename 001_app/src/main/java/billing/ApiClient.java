package billing;

import app.automation.ui.DispatchHandler;
import app.dispatch.GenericHandler;

import callbacks.BoundCallback;

/**
 * The connected billing client, as GenericHandler.consumePendingPurchases uses it.
 */
public interface ApiClient {

    /** Asks for the in-app purchases the user owns; listener.consumePendingPurchases gets them. */
    void queryPurchases(GenericHandler listener);

    /** Consumes the purchase whose token params carries; listener gets the result. */
    void consume(DispatchHandler params, BoundCallback listener);

    /** Ends the connection; the client is not used after this. */
    void disconnect();
}
