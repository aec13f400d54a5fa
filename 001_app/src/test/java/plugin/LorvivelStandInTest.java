package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvivel.android.service.LorvivelService;
import com.lorvivel.sdk.object.SubscriptionRequest;
import com.lorvivel.sdk.service.LorvivelApiClient;
import com.lorvivel.sdk.service.LorvivelServices;
import com.lorvivel.sdk.service.SubscriptionRequestCallbacks;

import ixriNor.mainPackage.LorvivelReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Partner SDK: 002_sdk's client binds the stand-in Lorvivel service, subscribes to an
 * event, and the event the service fires reaches the app's LorvivelReceiver, which passes it on
 * locally (com.lorlara.dornerio.LORVIVEL_EVENT_MESSAGE) for LorvivelTrigger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvivelStandInTest {

    @Test
    public void subscribesThroughSdkAndEventReachesApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The partner app is "installed" and its service answers binds to its component
        PackageInfo weave = new PackageInfo();
        weave.packageName = "com.lorvivel.weave";
        weave.versionCode = 402;
        weave.applicationInfo = new ApplicationInfo();
        weave.applicationInfo.packageName = "com.lorvivel.weave";
        shadowOf(app.getPackageManager()).installPackage(weave);
        LorvivelService service = Robolectric.setupService(LorvivelService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.lorvivel.weave", "com.lorvivel.android.service.LorvivelService"),
                service.onBind(new Intent()));

        final boolean[] connected = {false};
        LorvivelApiClient client = new LorvivelApiClient.Builder(app)
                .addConnectionCallbacks(new LorvivelApiClient.ConnectionCallbacks() {
                    @Override public void onConnected() { connected[0] = true; }
                    @Override public void onFailedToConnect(int errorCode) { }
                }).build();
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected[0]);

        final String[] subscribed = new String[1];
        SubscriptionRequest request = new SubscriptionRequest.Builder(app)
                .setAction("com.lorvivel.android.ACTION_REGISTER_EVENT")
                .setAccessToken("token").setEventName("arrivedHome").setIdentifier("DorneRio_arrivedHome").build();
        LorvivelServices.SubscriptionsAPI.executeSubscriptionRequest(client, request, new SubscriptionRequestCallbacks() {
            @Override public void onSuccess(String eventName, Bundle resultData, String identifier) { subscribed[0] = identifier; }
            @Override public void onFailure(String eventName, Bundle resultData, int errorCode) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DorneRio_arrivedHome", subscribed[0]);
        assertEquals(1, service.getSubscribedEvents().size());

        // The manifest declares LorvivelReceiver; Robolectric here registers no manifest receiver, so the
        // test registers it for the same action
        app.registerReceiver(new LorvivelReceiver(), new IntentFilter("com.lorvivel.android.ACTION_LORVIVEL_EVENT"));
        final String[] received = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                received[0] = intent.getStringExtra("com.lorvivel.android.EXTRA_EVENT_NAME");
            }
        }, new IntentFilter("com.lorlara.dornerio.LORVIVEL_EVENT_MESSAGE"));
        service.fireEvent("arrivedHome");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("arrivedHome", received[0]);
    }
}
