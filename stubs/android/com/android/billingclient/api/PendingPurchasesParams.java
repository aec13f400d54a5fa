// Stand-in for Play Billing (com.android.billingclient:billing is served, but it needs Google DataTransport,
// which is not): no Google Play here, so the client never connects, holds no purchase and answers unpaid.
package com.android.billingclient.api;

/** Which pending purchases the app supports. */
public final class PendingPurchasesParams {
    private boolean oneTimeProducts;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean oneTimeProducts;

        public Builder enableOneTimeProducts() {
            this.oneTimeProducts = true;
            return this;
        }

        public PendingPurchasesParams build() {
            if (!this.oneTimeProducts) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            PendingPurchasesParams params = new PendingPurchasesParams();
            params.oneTimeProducts = true;
            return params;
        }
    }
}
