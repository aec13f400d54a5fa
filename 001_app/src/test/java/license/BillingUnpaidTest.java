package license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.automation.ui.DispatchHandler;
import app.core.ActivityLauncher;
import app.core.BillingConnector;
import app.dispatch.GenericHandler;
import app.version.Dispatcher;

import billing.ApiClient;
import billing.PurchaseEntry;
import billing.ResponseKey;

import callbacks.BoundCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Play Billing: with no Google Play here the billing client (stand-in) never connects,
 * so the points purchase finds nothing to consume and the client is ended. Only the test's own client
 * hands a purchase to BillingConnector, which then consumes it by its token.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingUnpaidTest {

    @Test
    public void noPlayStoreMeansNothingPaid() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLauncher launcher = new ActivityLauncher((Dispatcher) null);
        launcher.initBillingClient(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(launcher.client);
    }

    @Test
    public void purchaseTheTestSetIsConsumed() throws Exception {
        final List<String> consumed = new ArrayList<>();
        final PurchaseEntry purchase = new PurchaseEntry(new JSONObject("{\"purchaseToken\":\"test-token\"}"));
        ActivityLauncher launcher = new ActivityLauncher((Dispatcher) null);
        launcher.client = new ApiClient() {
            @Override
            public void queryPurchases(GenericHandler listener) {
                listener.consumePendingPurchases(new ResponseKey(0), Collections.singletonList(purchase));
            }

            @Override
            public void consume(DispatchHandler params, BoundCallback listener) {
                consumed.add((String) params.target);
                listener.onConsumed(new ResponseKey(0), (String) params.target);
            }

            @Override
            public void disconnect() {
            }
        };

        new BillingConnector(launcher, RuntimeEnvironment.getApplication()).connectBilling();

        assertEquals(Collections.singletonList("test-token"), consumed);
        assertNull(launcher.client);
    }
}
