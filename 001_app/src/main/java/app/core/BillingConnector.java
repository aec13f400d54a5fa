package app.core;

import android.content.Context;

import app.dispatch.GenericHandler;
import billing.ApiClient;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Starts the billing client connection and reports every purchase update back to the holder.
 */
public final class BillingConnector implements BillingCallback, PurchasesUpdatedListener {
    public final ActivityLauncher billingHolder;
    public final Context context;

    @Override
    public void onPurchasesUpdated(BillingResult billingResultv5, List list) {
        AppLog.info("IAP.initBillingClient.onPurchasesUpdated [" + billingResultv5.getResponseCode() + "," + list + "]");
        // This runs for every update, whatever the result code or list contents.
        this.billingHolder.initBillingClient(this.context);
    }

    public BillingConnector(ActivityLauncher billingClientHolder, Context context) {
        this.billingHolder = billingClientHolder;
        this.context = context;
    }

    @Override
    public void connectBilling() {
        ApiClient billingClient = (ApiClient) this.billingHolder.client;
        GenericHandler callback = new GenericHandler(this, 17);
        // The client answers with the purchases it holds (none, and an error code, when it is
        // not connected); the callback consumes them and ends the connection.
        billingClient.queryPurchases(callback);
    }

}
