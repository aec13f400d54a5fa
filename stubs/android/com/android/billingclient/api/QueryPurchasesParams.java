// Stand-in for Play Billing (com.android.billingclient:billing is served, but it needs Google DataTransport,
// which is not): no Google Play here, so the client never connects, holds no purchase and answers unpaid.
package com.android.billingclient.api;

/** The product type whose purchases are asked for. */
public final class QueryPurchasesParams {
    private String productType;

    public String getProductType() {
        return this.productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            if (this.productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            QueryPurchasesParams params = new QueryPurchasesParams();
            params.productType = this.productType;
            return params;
        }
    }
}
