// Stand-in for Play Billing (com.android.billingclient:billing is served, but it needs Google DataTransport,
// which is not): no Google Play here, so the client never connects, holds no purchase and answers unpaid.
package com.android.billingclient.api;

import android.content.Context;

import java.util.Collections;

/** The billing client. Google Play's billing service cannot be reached: it never connects. */
public abstract class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponseCode() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchases = params != null;
            return this;
        }

        public BillingClient build() {
            if (this.context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (this.listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!this.pendingPurchases) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new Unavailable();
        }
    }

    /** Google Play is not here: setup reports BILLING_UNAVAILABLE and every call SERVICE_DISCONNECTED. */
    private static final class Unavailable extends BillingClient {
        private static final BillingResult DISCONNECTED =
                BillingResult.newBuilder().setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("Service disconnected.").build();

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            listener.onBillingSetupFinished(BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE).setDebugMessage("Billing service unavailable on device.").build());
        }

        @Override
        public void endConnection() {
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
            listener.onQueryPurchasesResponse(DISCONNECTED, Collections.<Purchase>emptyList());
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            listener.onConsumeResponse(DISCONNECTED, params.getPurchaseToken());
        }
    }
}
