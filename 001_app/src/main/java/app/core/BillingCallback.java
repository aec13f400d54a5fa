/*
 * Single-method callback through which a billing connection is started.
 */
package app.core;

public interface BillingCallback {
    void connectBilling();
}
