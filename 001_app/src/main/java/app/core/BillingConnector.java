package app.core;

import android.content.Context;

import app.dispatch.GenericHandler;
import app.tasks2.DispatchTask;

import com.google.android.gms.internal.play_billing.zzbw;
import com.google.android.gms.internal.play_billing.zzjd;

import java.util.List;

/**
 * Starts the billing client connection and reports every purchase update back to the holder.
 */
public final class BillingConnector implements BillingCallback {
    public final AlmlCallback billingHolder;
    public final Context context;

    public void onPurchasesUpdated(d3.h_2 billingResultv5, List list) {
        AppLog.info("IAP.initBillingClient.onPurchasesUpdated [" + billingResultv5.a + "," + list + "]");
        // This runs for every update, whatever the result code or list contents.
        this.billingHolder.g(this.context);
    }

    public BillingConnector(AlmlCallback billingClientHolder, Context context) {
        this.billingHolder = billingClientHolder;
        this.context = context;
    }

    @Override
    public void connectBilling() {
        d3.c_2 billingClient = (d3.c_2) this.billingHolder.b;
        GenericHandler callback = new GenericHandler(this, 17);
        d3.s_2 connectionInitRunnable = new d3.s_2(billingClient, callback);
        DispatchTask failureCallback =
                new DispatchTask(18, billingClient, callback);
        // The connection attempt is given a 30,000 ms (30 s) timeout before the failure callback
        // applies.
        d3.h_2 result = d3.c_2.g(connectionInitRunnable, 30000L, failureCallback, billingClient.m(), billingClient.f());
        // With no result, a fallback result is logged and still handed to the callback.
        if (result == null) {
            result = billingClient.p();
            billingClient.C(9, zzjd.MISSING_RESULT_FROM_EXECUTE_ASYNC, result);
            callback.consumePendingPurchases(result, zzbw.zzk());
        }
    }

}
