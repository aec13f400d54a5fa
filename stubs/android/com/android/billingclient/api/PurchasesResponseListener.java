// Stand-in for Play Billing (com.android.billingclient:billing is served, but it needs Google DataTransport,
// which is not): no Google Play here, so the client never connects, holds no purchase and answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
