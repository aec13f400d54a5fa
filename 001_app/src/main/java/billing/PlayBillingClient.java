package billing;

import android.content.Context;

import app.automation.ui.DispatchHandler;
import app.dispatch.GenericHandler;

import callbacks.BoundCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Play Billing client (com.android.billingclient) behind ApiClient. Where Google Play's
 * billing service cannot be reached, the library answers with an error code and no purchases.
 */
public final class PlayBillingClient implements ApiClient {
    public final BillingClient client;

    public PlayBillingClient(Context context, PurchasesUpdatedListener listener) {
        this.client = BillingClient.newBuilder(context).setListener(listener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
    }

    /** Starts the connection; handler hears onBillingSetupFinished / onBillingServiceDisconnected. */
    public void connect(final DispatchHandler handler) {
        this.client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                handler.onBillingSetupFinished(new ResponseKey(result.getResponseCode()));
            }

            @Override
            public void onBillingServiceDisconnected() {
                handler.onBillingServiceDisconnected();
            }
        });
    }

    @Override
    public void queryPurchases(final GenericHandler listener) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        this.client.queryPurchasesAsync(params, (result, purchases) -> {
            List<PurchaseEntry> entries = new ArrayList<>();
            for (Purchase purchase : purchases) {
                try {
                    entries.add(new PurchaseEntry(new JSONObject(purchase.getOriginalJson())));
                } catch (JSONException e) {
                    throw new IllegalStateException("Purchase JSON unreadable", e);
                }
            }
            listener.consumePendingPurchases(new ResponseKey(result.getResponseCode()), entries);
        });
    }

    @Override
    public void consume(DispatchHandler params, final BoundCallback listener) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken((String) params.target).build();
        this.client.consumeAsync(consumeParams, (result, token) -> listener.onConsumed(new ResponseKey(result.getResponseCode()), token));
    }

    @Override
    public void disconnect() {
        this.client.endConnection();
    }
}
