package billing;

import app.automation.ui.DispatchHandler;

import callbacks.BoundCallback;

/**
 * The connected billing client, as GenericHandler.consumePendingPurchases uses it.
 */
public interface ApiClient {

    /** Consumes the purchase whose token params carries; listener gets the result. */
    void consume(DispatchHandler params, BoundCallback listener);

    /** Ends the connection; the client is not used after this. */
    void disconnect();
}
