// Stand-in for Play Billing (com.android.billingclient:billing is served, but it needs Google DataTransport,
// which is not): no Google Play here, so the client never connects, holds no purchase and answers unpaid.
package com.android.billingclient.api;

/** The purchase token to consume. */
public final class ConsumeParams {
    private String purchaseToken;

    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            if (this.purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            ConsumeParams params = new ConsumeParams();
            params.purchaseToken = this.purchaseToken;
            return params;
        }
    }
}
